/* Stand-in of the host's API: equality helpers. */
package ro.dalvetec.basic.util;

import java.util.List;
import java.util.Objects;

/**
 * Equality helpers.
 */
public class Equaler {

  private Equaler() {
    // Static helpers only.
  }

  /**
   * Compares two lists element by element.
   *
   * @param first The first list, may be null.
   * @param second The second list, may be null.
   * @return <code>true</code> when both are null, or both hold equal elements in the same order.
   */
  public static boolean verifyListEquals(List<?> first, List<?> second) {
    if (first == null || second == null) {
      return first == second;
    }
    if (first.size() != second.size()) {
      return false;
    }
    for (int i = 0; i < first.size(); i++) {
      if (!Objects.equals(first.get(i), second.get(i))) {
        return false;
      }
    }
    return true;
  }
}
