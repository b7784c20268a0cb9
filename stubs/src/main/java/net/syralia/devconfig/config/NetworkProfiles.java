/* Replacement for the device configuration library: only what the plug-in calls. */
package net.syralia.devconfig.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The network profiles of an image, and whether the server manages them. */
public class NetworkProfiles {
  private boolean serverManagedProfiles;
  private List profiles = new ArrayList();

  NetworkProfiles(boolean serverManagedProfiles) {
    this.serverManagedProfiles = serverManagedProfiles;
  }

  public boolean isServerManagedProfiles() {
    return serverManagedProfiles;
  }

  /** Runs over a snapshot, so profiles may be removed meanwhile. */
  public Iterator iterator() {
    return new ArrayList(profiles).iterator();
  }

  public void add(NetworkProfile profile) {
    profiles.add(profile);
  }

  public void remove(NetworkProfile profile) {
    profiles.remove(profile);
  }
}
