/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp;

import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.api.Server;

/** The server's registry of extensions, mapped applications and servers. */
public class ServerInfo {
  private static final ServerInfo INSTANCE = new ServerInfo();

  private Map extensions = new HashMap();
  private Map mappedApplications = new HashMap();
  private Map servers = new HashMap();

  public static ServerInfo getInstance() {
    return INSTANCE;
  }

  public synchronized void registerExtension(String name, Object extension) {
    extensions.put(name, extension);
  }

  public synchronized void unRegisterExtension(String name) {
    extensions.remove(name);
  }

  public synchronized Object getExtension(String name) {
    return extensions.get(name);
  }

  public synchronized void addMappedApplication(String path, String appName) {
    mappedApplications.put(path, appName);
  }

  public synchronized void removeMappedApplication(String path) {
    mappedApplications.remove(path);
  }

  /** Returns the application name mapped to the path, or null. */
  public synchronized String getMappedApplication(String path) {
    return (String)mappedApplications.get(path);
  }

  /** Returns the application's Server, made the first time it is asked. */
  public synchronized Server getServer(String appName) {
    Server server = (Server)servers.get(appName);
    if (server == null) {
      server = new Server();
      servers.put(appName, server);
    }
    return server;
  }
}
