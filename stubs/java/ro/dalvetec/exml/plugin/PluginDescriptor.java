/* Stand-in of the host's API. */
package ro.dalvetec.exml.plugin;

/**
 * What the host read of a plug-in's plugin.xml.
 */
public class PluginDescriptor {
}
