/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

/**
 * Options of a compare.
 */
public class DiffOptions {

  /**
   * The algorithm; the stand-in has one.
   */
  private int algorithm;

  /**
   * Whether the differences inside each changed block are computed too.
   */
  private boolean hierarchicalDiff;

  /**
   * Whether lines that differ only in whitespace are equal.
   */
  private boolean ignoreWhitespaces;

  /**
   * @param algorithm The algorithm.
   */
  public void setAlgorithm(int algorithm) {
    this.algorithm = algorithm;
  }

  /**
   * @return The algorithm.
   */
  public int getAlgorithm() {
    return algorithm;
  }

  /**
   * @param hierarchicalDiff Whether the differences inside each changed block are computed too.
   */
  public void setEnableHierarchicalDiff(boolean hierarchicalDiff) {
    this.hierarchicalDiff = hierarchicalDiff;
  }

  /**
   * @return Whether the differences inside each changed block are computed too.
   */
  public boolean isEnableHierarchicalDiff() {
    return hierarchicalDiff;
  }

  /**
   * @param ignoreWhitespaces Whether lines that differ only in whitespace are equal.
   */
  public void setIgnoreWhitespaces(boolean ignoreWhitespaces) {
    this.ignoreWhitespaces = ignoreWhitespaces;
  }

  /**
   * @return Whether lines that differ only in whitespace are equal.
   */
  public boolean isIgnoreWhitespaces() {
    return ignoreWhitespaces;
  }
}
