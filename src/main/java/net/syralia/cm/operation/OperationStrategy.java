/*
 * Strategy run on each connection event: it finds or creates the session's StateMachine and runs
 * its processing loop.
 */
package net.syralia.cm.operation;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.ddi.DDI;

/**
 * the strategy used to run operations on connecting devices.
 */
public class OperationStrategy implements Strategy {
  /**
   * Session property key for the stored machine, so later executions on the same session resume
   * its current state instead of starting over.
   */
  private static final String SM = "cm_state_machine";

  public void execute(Context context) {
    getStateMachine(context.getSession()).process();
  }

  private StateMachine getStateMachine(Session session) {
    StateMachine machine =
      (StateMachine)session.getProperty(SM);
    if (machine == null) {
      machine = new StateMachine(session, createDisplayer(session));
      session.setProperty(SM, machine);
    }
    return machine;
  }

  private Displayer createDisplayer(Session session) {
    // Expects the session to have a DDI connector under this key; the displayer wraps its device
    // interface.
    DDI ddi = (DDI)session.getConnector("connector_ddi");
    return new Displayer(ddi.getDeviceDI());
  }
}
