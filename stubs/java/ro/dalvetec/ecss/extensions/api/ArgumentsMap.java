/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

import java.util.Map;

/**
 * The arguments of an operation.
 */
public class ArgumentsMap {

  /**
   * The values by argument name.
   */
  private final Map<String, Object> values;

  /**
   * Constructor.
   *
   * @param values The values by argument name.
   */
  public ArgumentsMap(Map<String, Object> values) {
    this.values = values;
  }

  /**
   * @param name The argument name.
   * @return The argument's value, or null.
   */
  public Object getArgumentValue(String name) {
    return values.get(name);
  }
}
