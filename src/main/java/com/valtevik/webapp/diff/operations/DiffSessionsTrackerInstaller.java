/*
 * Registers, once at application start, a listener that keeps the injected diff document store in
 * step with web editing sessions: each session that starts is put in the store, and each session
 * that closes is removed from it.
 */
package com.valtevik.webapp.diff.operations;

import ro.dalvetec.ecss.extensions.api.webapp.access.WebappPluginWorkspace;
import ro.dalvetec.exml.plugin.PluginContext;
import ro.dalvetec.exml.plugin.workspace.WorkspaceAccessPluginExtension;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Plugin extension that just registers a web lifecycle listener.
 * 
 *
 */
public class DiffSessionsTrackerInstaller implements WorkspaceAccessPluginExtension {
  
  @PluginContext
  private DiffDocumentsStore diffDocumentsStore;

  @Override
  public void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess) {
    // The cast assumes the running workspace is the web app workspace; any other workspace type
    // throws ClassCastException here.
    WebappPluginWorkspace pluginWorkspace = (WebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
    pluginWorkspace.addEditingSessionLifecycleListener(new DiffSessionsTracker(diffDocumentsStore));

  }

  @Override
  public boolean applicationClosing() {
    return true;
  }

}
