/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

/**
 * Which side changed, relative to the base. With no base the right content is the base, so a
 * two-way compare reports {@link #LEFT_CHANGED}.
 */
public enum DifferenceType {
  /** The left side differs from the base. */
  LEFT_CHANGED,
  /** The right side differs from the base. */
  RIGHT_CHANGED,
  /** Both sides differ from the base. */
  BOTH_CHANGED
}
