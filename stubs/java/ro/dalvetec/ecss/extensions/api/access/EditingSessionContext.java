/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.access;

import java.util.HashMap;
import java.util.Map;

/**
 * The attributes of an editing session.
 */
public class EditingSessionContext {

  /**
   * The attributes by name.
   */
  private final Map<String, Object> attributes = new HashMap<>();

  /**
   * @param name The attribute name.
   * @return The attribute's value, or null.
   */
  public synchronized Object getAttribute(String name) {
    return attributes.get(name);
  }

  /**
   * @param name The attribute name.
   * @param value The value; null clears the attribute.
   */
  public synchronized void setAttribute(String name, Object value) {
    if (value == null) {
      attributes.remove(name);
    } else {
      attributes.put(name, value);
    }
  }
}
