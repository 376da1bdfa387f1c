/* Stand-in of the host's API. */
package ro.dalvetec.exml.workspace.api;

import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Gives the workspace of the running host.
 */
public class PluginWorkspaceProvider {

  /**
   * The workspace of the running host.
   */
  private static StandalonePluginWorkspace workspace;

  private PluginWorkspaceProvider() {
    // Static access only.
  }

  /**
   * @return The workspace of the running host.
   */
  public static StandalonePluginWorkspace getPluginWorkspace() {
    return workspace;
  }

  /**
   * Called by the host when it starts.
   *
   * @param pluginWorkspace The workspace of the running host.
   */
  public static void setPluginWorkspace(StandalonePluginWorkspace pluginWorkspace) {
    workspace = pluginWorkspace;
  }
}
