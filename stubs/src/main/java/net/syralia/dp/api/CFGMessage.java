/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

/** The answer to a configuration transfer. */
public interface CFGMessage {
  public Session getSession();

  public int getStatus();
}
