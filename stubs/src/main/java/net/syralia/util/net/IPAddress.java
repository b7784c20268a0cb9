/* Stand-in for the net.syralia.util helpers: only what the plug-in calls. */
package net.syralia.util.net;

/** An IP address, made from its dotted form. */
public class IPAddress {
  private String address;

  public IPAddress(String address) {
    this.address = address;
  }

  public String toString() {
    return address;
  }
}
