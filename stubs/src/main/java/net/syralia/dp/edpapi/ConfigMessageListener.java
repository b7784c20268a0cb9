/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.edpapi;

/** Told of every answered configuration transfer. */
public interface ConfigMessageListener {
  public void messageReceived(CFGSessionMessage msg);
}
