/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.ddi;

/** A menu on the device's display. */
public class DDIMenu {
}
