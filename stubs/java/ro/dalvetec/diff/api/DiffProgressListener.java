/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

/**
 * Hears of the progress of a compare. The plug-in passes none.
 */
public interface DiffProgressListener {
}
