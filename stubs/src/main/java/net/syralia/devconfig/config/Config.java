/* Replacement for the device configuration library: only what the plug-in calls. */
package net.syralia.devconfig.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * A device configuration image: a text whose first line is
 * server-managed-profiles=true|false and whose every further line is one
 * network profile, led by its kind.
 */
public class Config {
  private static final String FLAG = "server-managed-profiles=";

  private NetworkProfiles profiles;

  public void readImage(byte[] image) throws IOException {
    String[] lines = new String(image, StandardCharsets.UTF_8).split("\r?\n");
    if (!lines[0].startsWith(FLAG)) {
      throw new IOException("image has no " + FLAG + " line");
    }
    profiles = new NetworkProfiles(
      Boolean.valueOf(lines[0].substring(FLAG.length()).trim()).booleanValue());
    for (int i = 1; i < lines.length; i++) {
      if (lines[i].startsWith("modem-ppp ")) {
        profiles.add(new ModemPppProfile(lines[i]));
      } else if (lines[i].trim().length() > 0) {
        profiles.add(new NetworkProfile(lines[i]));
      }
    }
  }

  public byte[] buildImage() {
    StringBuffer image = new StringBuffer(FLAG)
      .append(profiles.isServerManagedProfiles()).append('\n');
    for (Iterator i = profiles.iterator(); i.hasNext();) {
      image.append(i.next()).append('\n');
    }
    return image.toString().getBytes(StandardCharsets.UTF_8);
  }

  public NetworkProfiles getNetworkProfiles() {
    return profiles;
  }
}
