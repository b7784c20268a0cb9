/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

/** The context of one device connection. */
public class Context {
  private Session session;

  public Context(Session session) {
    this.session = session;
  }

  public Session getSession() {
    return session;
  }
}
