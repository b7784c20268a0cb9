/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.apicomp.log.LogType;
import net.syralia.dp.ddi.DDI;
import net.syralia.dp.ddi.DeviceDI;

/** One device, whose file system is one image file. Each connection reuses it. */
public class Session {
  private static int count;

  private String id;
  private String deviceIdentifier;
  private Map connectors = new HashMap();
  private Map properties = new HashMap();
  private boolean done;

  public Session(String deviceIdentifier, File image) {
    synchronized (Session.class) {
      id = "session-" + (++count);
    }
    this.deviceIdentifier = deviceIdentifier;
    connectors.put("connector_cfg", new CFG(this, image));
    connectors.put("connector_ddi", new DDI(new DeviceDI(deviceIdentifier)));
  }

  public String getID() {
    return id;
  }

  public String getDeviceIdentifier() {
    return deviceIdentifier;
  }

  public Object getConnector(String name) {
    return connectors.get(name);
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  /** Ends the device's connection. */
  public void done() {
    done = true;
  }

  /** Host side: whether the current connection was ended. */
  public boolean isDone() {
    return done;
  }

  void connected() {
    done = false;
  }

  public void log(String info, LogType kind) {
    System.err.println(kind + " [" + id + "] " + info);
  }

  public void log(Loggable info, LogType kind) {
    log(String.valueOf(info), kind);
  }
}
