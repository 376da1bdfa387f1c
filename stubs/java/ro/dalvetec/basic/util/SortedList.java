/* Stand-in of the host's API: a list that keeps its elements sorted. */
package ro.dalvetec.basic.util;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list whose {@link #add(Object)} keeps the elements in the order of a comparator.
 *
 * @param <T> The type of the elements.
 */
public class SortedList<T> extends ArrayList<T> {

  private static final long serialVersionUID = 1L;

  /**
   * The order of the elements.
   */
  private final transient Comparator<? super T> comparator;

  /**
   * Constructor.
   *
   * @param comparator The order of the elements.
   */
  public SortedList(Comparator<? super T> comparator) {
    this.comparator = comparator;
  }

  /**
   * Inserts the element after the last one that does not come after it.
   */
  @Override
  public boolean add(T element) {
    int index = size();
    while (index > 0 && comparator.compare(get(index - 1), element) > 0) {
      index--;
    }
    super.add(index, element);
    return true;
  }
}
