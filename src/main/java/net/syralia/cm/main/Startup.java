package net.syralia.cm.main;

import net.syralia.cm.ConfigManager;
import net.syralia.cm.operation.OperationStrategy;
import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.util.log.Log;

/**
 * the class that starts up everything necessary for the plugin to work.
 */
public class Startup {
  /**
   * Connections on this path are routed to the ConfigManager application.
   */
  private static final String PATH = "config-update";

  public Startup() {
  }

  /** start the ConfigManager and device protocol server. */
  public void start() {
    ServerInfo si = getServerInfo();
    // The operation states find the manager by this extension name, so registration must come
    // before any connection is served.
    si.registerExtension(getName(), new ConfigManager());
    si.addMappedApplication(PATH, getName());
    Server server = getServer(getName());
    // Every new connection to this server runs through OperationStrategy.
    server.setNewConnectionStrategy(new OperationStrategy());
    Log.log(this, "Started Configuration Manager.", 2, 160);
  }

  /** unregister the ConfigManager and remove its mapped application. */
  public void shutdown() {
    // Undoes the registration and path mapping made in start.
    ServerInfo si = getServerInfo();
    si.unRegisterExtension(getName());
    si.removeMappedApplication(PATH);
  }

  private String getName() {
    return ConfigManager.NAME;
  }

  private Server getServer(String appName) {
    return ServerInfo.getInstance().getServer(appName);
  }

  private ServerInfo getServerInfo() {
    return ServerInfo.getInstance();
  }
}
