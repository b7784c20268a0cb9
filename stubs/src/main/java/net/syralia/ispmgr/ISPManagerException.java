/* Replacement for the ISP Manager: only what the plug-in calls, and loading its data. */
package net.syralia.ispmgr;

/** A failure of the ISP Manager. */
public class ISPManagerException extends Exception {
  public ISPManagerException(String message) {
    super(message);
  }
}
