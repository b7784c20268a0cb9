/*
 * Plugin module built from an application name that is passed unchanged to JmxPlugin.
 */
package net.syralia.cm.main;

import net.syralia.dp.apicomp.JmxPlugin;

public class Plugin extends JmxPlugin implements PluginMBean {
  public Plugin(String appName) { super(appName); }
}
