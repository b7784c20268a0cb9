/* Replacement for the ISP Manager: only what the plug-in calls, and loading its data. */
package net.syralia.ispmgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Keeps the ISPs, dialing profiles and device flags of the ISP data:
 * isp.<name>.type, profile.<name>.*, initial and device.<id>.
 */
public class ISPManager {
  private Properties data;
  private Set updatedReset = new HashSet();
  private Set initialReset = new HashSet();

  public ISPManager(Properties data) {
    this.data = data;
  }

  /** True when the device has dialing profiles that were not reset since. */
  public synchronized boolean hasUpdatedDialingProfiles(String deviceId)
      throws ISPManagerException {
    return !getDialingProfiles(deviceId).isEmpty()
      && !updatedReset.contains(deviceId);
  }

  public synchronized void resetUpdatedDialingProfiles(String deviceId)
      throws ISPManagerException {
    updatedReset.add(deviceId);
  }

  /** True until the device's initial dialing profile update is reset. */
  public synchronized boolean needsInitialDialingProfileUpdate(String deviceId)
      throws ISPManagerException {
    return !initialReset.contains(deviceId);
  }

  public synchronized void resetInitialDialingProfileUpdate(String deviceId)
      throws ISPManagerException {
    initialReset.add(deviceId);
  }

  /** The profile named by initial, or null. */
  public DialingProfile getInitialDialingProfile(boolean unused)
      throws ISPManagerException {
    String name = data.getProperty("initial");
    return (name == null) ? null : new DialingProfile(name.trim(), data);
  }

  /** The device's profiles in the listed order. */
  public Collection getDialingProfiles(String deviceId)
      throws ISPManagerException {
    Collection profiles = new ArrayList();
    String names = data.getProperty("device." + deviceId, "");
    StringTokenizer st = new StringTokenizer(names, ",");
    while (st.hasMoreTokens()) {
      profiles.add(new DialingProfile(st.nextToken().trim(), data));
    }
    return profiles;
  }

  public ISPOption getISPOption(String isp) throws ISPManagerException {
    String type = data.getProperty("isp." + isp + ".type");
    if (type == null) {
      throw new ISPManagerException("Unknown ISP: " + isp);
    }
    return new ISPOption(Integer.parseInt(type.trim()));
  }
}
