package com.valtevik.webapp.diff;

import ro.dalvetec.exml.plugin.Plugin;
import ro.dalvetec.exml.plugin.PluginDescriptor;

/**
 * Plugin entry point; adds nothing beyond the descriptor passed to the base class.
 */
public class DiffPlugin extends Plugin {

  /**
   * Constructs the plugin.
   *
   * @param desc the descriptor.
   */
  public DiffPlugin(PluginDescriptor desc) {
    super(desc);
  }
}
