/* Stand-in for the net.syralia.util helpers: only what the plug-in calls. */
package net.syralia.util.log;

/** The server log: one line to standard error. */
public class Log {
  public static void log(Object source, String message, int level, int category) {
    System.err.println("LOG " + level + "/" + category + " "
      + source.getClass().getName() + ": " + message);
  }
}
