/* Stand-in of the host's API. */
package ro.dalvetec.exml.plugin.workspace;

import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * An extension that the host starts with the application.
 */
public interface WorkspaceAccessPluginExtension {

  /**
   * @param pluginWorkspaceAccess The workspace.
   */
  void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess);

  /**
   * @return Whether the application may close.
   */
  boolean applicationClosing();
}
