/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

/** Serves the device connections of one application. */
public class Server {
  private Strategy newConnectionStrategy;

  public void setNewConnectionStrategy(Strategy strategy) {
    newConnectionStrategy = strategy;
  }

  public Strategy getNewConnectionStrategy() {
    return newConnectionStrategy;
  }

  /** Host side: serves one connection, then lets the device answer its pending transfers. */
  public void serve(Session session) {
    session.connected();
    newConnectionStrategy.execute(new Context(session));
    ((CFG)session.getConnector("connector_cfg")).answerPending();
  }
}
