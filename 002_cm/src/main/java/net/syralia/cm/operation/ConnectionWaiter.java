package net.syralia.cm.operation;

/**
 * Shows a message to the device, then transitions to the next state.
 */
public class ConnectionWaiter extends AbstractState {
    
    public ConnectionWaiter(StateMachine machine) {
        super(machine);
    }
    
	public boolean process() {
        showAppropriateMessage( machine.getSession().getDeviceIdentifier() );
        machine.setState(trans.next(this));
        return true;
	}
	
    /**
     * The serial number is not used. Every device gets the same message.
     */
    private void showAppropriateMessage(String serialNumber) {
        machine.display("Checking configuration...");
    }

}
