package net.syralia.cm.operation;

/**
 * Ends the device's session, then transitions to the next state.
 */
public class DeviceDisconnector extends AbstractState {

    public DeviceDisconnector(StateMachine machine) {
        super(machine);
    }

    /**
     * Ends the session before transitioning. Returns true so the next state runs immediately.
     */
    public boolean process() {
        machine.getSession().done();
        machine.setState(trans.next(this));
        return true;
    }
}
