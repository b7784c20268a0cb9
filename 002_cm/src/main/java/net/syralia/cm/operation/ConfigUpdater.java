/*
 * Shows a progress message, asks ConfigManager to bring the session's device configuration up to
 * date, then moves to the next state.
 */
package net.syralia.cm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;

public class ConfigUpdater extends AbstractState {

    public ConfigUpdater(StateMachine machine) {
        super(machine);
    }
    
    public boolean process() {
        Session session = machine.getSession();
        
        machine.display("Updating configuration...");
        getConfigManager().updateConfiguration(session);
        
        machine.setState(trans.next(this));
        // Returning false ends the current StateMachine loop until something, such as
        // ConfigUpdateWaiter's listener, calls machine.process() again.
        return false;
    }
    
    private ConfigManager getConfigManager() {
        return (ConfigManager) ServerInfo.getInstance().getExtension(ConfigManager.NAME);
    }
}
