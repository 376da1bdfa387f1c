/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

import java.util.List;

/**
 * A difference made of smaller differences.
 */
public interface DifferenceParent extends Difference {

  /**
   * @return The differences inside this one.
   */
  List<? extends Difference> getChildren();
}
