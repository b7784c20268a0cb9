/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp.log;

public class StatLog extends LogType {
  public StatLog(Object source) {
    super(source);
  }
}
