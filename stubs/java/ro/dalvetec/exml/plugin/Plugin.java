/* Stand-in of the host's API. */
package ro.dalvetec.exml.plugin;

/**
 * A plug-in, created by the host from its descriptor.
 */
public class Plugin {

  /**
   * @param descriptor What the host read of the plug-in's plugin.xml.
   */
  public Plugin(PluginDescriptor descriptor) {
    // The stand-in host keeps nothing of the descriptor.
  }
}
