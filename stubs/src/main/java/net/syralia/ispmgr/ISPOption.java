/* Replacement for the ISP Manager: only what the plug-in calls, and loading its data. */
package net.syralia.ispmgr;

/** The options of one ISP. */
public class ISPOption {
  private int type;

  public ISPOption(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
