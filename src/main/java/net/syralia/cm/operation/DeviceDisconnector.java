/*
 * State that calls done on the session, then continues the loop into the disconnected state.
 */
package net.syralia.cm.operation;

public class DeviceDisconnector extends AbstractState {
  public DeviceDisconnector(StateMachine machine) {
    super(machine);
  }

  public boolean process() {
    machine.getSession().done();
    machine.setState(trans.next(this));
    return true;
  }
}
