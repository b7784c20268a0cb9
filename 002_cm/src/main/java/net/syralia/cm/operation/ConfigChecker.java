/*
 * Asks the ConfigManager extension whether the session's device needs a configuration update,
 * records the answer, hands itself to the transitioner to pick the next state, and returns true so
 * processing continues.
 */
package net.syralia.cm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.dp.apicomp.ServerInfo;

/**
 * Checks whether the device's configuration needs an update,
 * then transitions to the next state.
 */
public class ConfigChecker extends AbstractState {

    private boolean needsUpdate;
    
    public ConfigChecker(StateMachine machine) {
        super(machine);
    }
    
    public boolean process() {
        ConfigManager cm = getConfigManager();
        // A missing ConfigManager extension counts as no update needed.
        needsUpdate = (cm != null) ? 
            cm.needsUpdate(machine.getSession()) : false;
        machine.setState(trans.next(this));
        return true;
    }
    
    public boolean needsUpdate() {
        return needsUpdate;
    }

    
    private ConfigManager getConfigManager() {
        return (ConfigManager) ServerInfo.getInstance().getExtension(ConfigManager.NAME);
    }

}
