/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp.log;

public class MajorExLog extends LogType {
  public MajorExLog(Object source) {
    super(source);
  }
}
