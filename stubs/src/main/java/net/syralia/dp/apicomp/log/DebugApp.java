/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp.log;

public class DebugApp extends LogType {
  public DebugApp(Object source) {
    super(source);
  }
}
