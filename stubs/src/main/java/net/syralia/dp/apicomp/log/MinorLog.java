/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp.log;

public class MinorLog extends LogType {
  public MinorLog(Object source) {
    super(source);
  }
}
