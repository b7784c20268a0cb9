/* Stand-in for the device protocol server: the host's part, and no more. */
package net.syralia.dp;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.ObjectName;

import net.syralia.cm.main.Plugin;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.ispmgr.ISPManager;

/**
 * Runs the plug-in as the host does. Arguments: the ISP data file, then
 * DEVICE_ID=IMAGE_FILE for each device connection, in order.
 */
public class Launcher {
  public static void main(String[] args) throws Exception {
    Properties data = new Properties();
    FileInputStream in = new FileInputStream(args[0]);
    try {
      data.load(in);
    } finally {
      in.close();
    }
    ServerInfo si = ServerInfo.getInstance();
    si.registerExtension("ISPManager", new ISPManager(data));
    new Plugin("ConfigManager");

    Map sessions = new HashMap();
    for (int i = 1; i < args.length; i++) {
      String deviceId = args[i].substring(0, args[i].indexOf('='));
      Session session = (Session)sessions.get(deviceId);
      if (session == null) {
        session = new Session(deviceId,
          new File(args[i].substring(deviceId.length() + 1)));
        sessions.put(deviceId, session);
      }
      si.getServer(si.getMappedApplication("config-update")).serve(session);
      System.out.println(deviceId + ": session "
        + (session.isDone() ? "ended" : "still open"));
    }

    ManagementFactory.getPlatformMBeanServer().invoke(
      new ObjectName("net.syralia.dp:type=Plugin,name=ConfigManager"),
      "shutdown", new Object[0], new String[0]);
  }
}
