/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.apicomp.log;

/** The kind of a log line and its source. */
public abstract class LogType {
  private Object source;

  protected LogType(Object source) {
    this.source = source;
  }

  public String toString() {
    return getClass().getSimpleName() + " " + source.getClass().getName();
  }
}
