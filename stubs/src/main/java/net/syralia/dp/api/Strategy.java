/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

/** What the server runs when a device connects. */
public interface Strategy {
  public void execute(Context context);
}
