/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.ddi;

/** The device's display: messages go to standard output. */
public class DeviceDI {
  private String deviceIdentifier;

  public DeviceDI(String deviceIdentifier) {
    this.deviceIdentifier = deviceIdentifier;
  }

  public void displayMessage(String message) {
    System.out.println(deviceIdentifier + ": " + message);
  }

  public DDIMenu createMenu() {
    return new DDIMenu();
  }
}
