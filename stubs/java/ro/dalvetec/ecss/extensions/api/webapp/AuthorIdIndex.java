/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Gives objects ids, in the order they are first asked for.
 *
 * @param <T> The type of the objects.
 */
public class AuthorIdIndex<T> {

  /**
   * The ids given so far.
   */
  private final Map<T, Long> ids = new IdentityHashMap<>();

  /**
   * @param object An object.
   * @return The object's id, given now if it had none.
   */
  public synchronized long getId(T object) {
    return ids.computeIfAbsent(object, o -> (long) ids.size());
  }

  /**
   * @param object An object.
   * @return The object's id, or null if it has none.
   */
  public synchronized Long getIdIfExists(T object) {
    return ids.get(object);
  }
}
