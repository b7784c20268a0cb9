/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

/** Marker interface. */
public interface Application {
}
