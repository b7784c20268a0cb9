/*
 * First state of each cycle: shows a checking message on the device, then advances to the
 * configuration check and keeps the loop running.
 */
package net.syralia.cm.operation;

import net.syralia.dp.api.Session;

public class ConnectionWaiter extends AbstractState {
  public ConnectionWaiter(StateMachine machine) {
    super(machine);
  }

  public boolean process() {
    Session session = machine.getSession();
    showAppropriateMessage(session.getDeviceIdentifier());
    machine.setState(trans.next(this));
    return true;
  }

  private void showAppropriateMessage(String deviceId) {
    machine.display("Checking configuration...");
  }
}
