/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.edpapi;

import net.syralia.dp.api.CFGMessage;
import net.syralia.dp.api.Session;

/** A configuration transfer's answer for a session. */
public class CFGSessionMessage implements CFGMessage {
  private Session session;
  private int status;

  public CFGSessionMessage(Session session, int status) {
    this.session = session;
    this.status = status;
  }

  public Session getSession() {
    return session;
  }

  public int getStatus() {
    return status;
  }
}
