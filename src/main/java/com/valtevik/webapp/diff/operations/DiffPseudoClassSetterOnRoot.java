package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.DiffDocumentsLinker;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.access.InternalWebappPluginWorkspace;
import ro.dalvetec.exml.plugin.workspace.WorkspaceAccessPluginExtension;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.standalone.StandalonePluginWorkspace;

/**
 * Diff pseudo-class setter
 */
public class DiffPseudoClassSetterOnRoot  implements WorkspaceAccessPluginExtension {

  /**
   * The diff pseudo class.
   */
  private static final String DIFF_ROOT_PSEUDO_CLASS = "diff";
  
  /**
   *  URL parameter that must be present instructing to make the root have a pseudo-class. 
   */
  private static final String DIFFURL_URL_PARAM = "diffUrl";
  
  /**
   * We disable filtered content visibility so that any existing filtered content that would hide the diffed content should be disabled. 
   */
  private static final String HIDE_FILTERED_CONTENT = "hide.filtered.content";
  
  @Override
  public void applicationStarted(StandalonePluginWorkspace pluginWorkspaceAccess) {
    // The cast requires the web app workspace; any other workspace makes it throw
    // ClassCastException.
    InternalWebappPluginWorkspace pluginWorkspace = (InternalWebappPluginWorkspace) PluginWorkspaceProvider.getPluginWorkspace();
    // Runs before a document loads. It also checks the parent editing context, so a document whose
    // parent session carries diffUrl is styled the same way.
    pluginWorkspace.addWebappPreloadProcessor((document, editingContext, ctrl) -> {
      EditingSessionContext parentEditingContext = (EditingSessionContext) editingContext.getAttribute(DiffDocumentsLinker.PARENT_EDITING_CONTEXT_ATTR_NAME);
      if (editingContext.getAttribute(DIFFURL_URL_PARAM) != null || 
          (parentEditingContext != null && parentEditingContext.getAttribute(DIFFURL_URL_PARAM) != null)) {
        // We have a diffUrl param in the URL. Add a temporary diff pseudo-class on the root to be able to 
        // style it differently if desired.
        AuthorElement root = document.getRootElement();
        // The root pseudo-class lets stylesheets style diffed documents differently.
        ctrl.setPseudoClass(DIFF_ROOT_PSEUDO_CLASS, root);
        
        // Make sure any filtered content will be visible as the changed content
        // might be trying to modify hidden parts of the source document.
        keepFilteredContentVisible(editingContext);
      }
    });
  }

  @Override
  public boolean applicationClosing() {
    // Returning true never blocks the application from closing.
    return true;
  }
  
  /**
   * We disable filtered content visibility so that any existing filtered content that would hide the diffed content should be disabled. 
   * 
   * @param editingContext The editing context for the diff document
   */
  private void keepFilteredContentVisible(EditingSessionContext editingContext) {
    // Stored as the string "false", not as a Boolean.
    editingContext.setAttribute(HIDE_FILTERED_CONTENT, "false");
  }
}
