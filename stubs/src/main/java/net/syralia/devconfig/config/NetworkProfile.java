/* Replacement for the device configuration library: only what the plug-in calls. */
package net.syralia.devconfig.config;

/** A network profile: one line of the image, written back as it was read. */
public class NetworkProfile {
  private String line;

  protected NetworkProfile() {
  }

  NetworkProfile(String line) {
    this.line = line;
  }

  public String toString() {
    return line;
  }
}
