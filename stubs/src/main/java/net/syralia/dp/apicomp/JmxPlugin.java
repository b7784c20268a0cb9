/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

/**
 * Base of a plug-in: registers it as a standard MBean, then starts the
 * Startup class in the plug-in class's package.
 */
public class JmxPlugin {
  private ObjectName name;
  private Object startup;

  public JmxPlugin(String appName) {
    try {
      name = new ObjectName("net.syralia.dp:type=Plugin,name=" + appName);
      ManagementFactory.getPlatformMBeanServer().registerMBean(this, name);
      startup = Class.forName(getClass().getPackage().getName() + ".Startup")
        .getDeclaredConstructor().newInstance();
      startup.getClass().getMethod("start").invoke(startup);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot load plug-in " + appName, e);
    }
  }

  /** Shuts the plug-in's Startup down and unregisters the MBean. */
  public void shutdown() {
    try {
      startup.getClass().getMethod("shutdown").invoke(startup);
      ManagementFactory.getPlatformMBeanServer().unregisterMBean(name);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot shut down " + name, e);
    }
  }
}
