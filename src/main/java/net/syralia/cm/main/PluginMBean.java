/*
 * Management interface that Plugin implements: the plugin module contract plus a shutdown
 * operation.
 */
package net.syralia.cm.main;

import net.syralia.dp.api.PluginModule;

public interface PluginMBean extends PluginModule
{
	public void shutdown();
}
