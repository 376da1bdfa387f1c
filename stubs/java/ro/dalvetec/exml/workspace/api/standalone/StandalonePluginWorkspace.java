/* Stand-in of the host's API. */
package ro.dalvetec.exml.workspace.api.standalone;

import ro.dalvetec.exml.workspace.api.CompareUtilAccess;

/**
 * The workspace of the host.
 */
public interface StandalonePluginWorkspace {

  /**
   * @return The host's compare engines.
   */
  CompareUtilAccess getCompareUtilAccess();
}
