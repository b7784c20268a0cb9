/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.ddi;

/** The device's display connector. */
public class DDI {
  private DeviceDI deviceDI;

  public DDI(DeviceDI deviceDI) {
    this.deviceDI = deviceDI;
  }

  public DeviceDI getDeviceDI() {
    return deviceDI;
  }
}
