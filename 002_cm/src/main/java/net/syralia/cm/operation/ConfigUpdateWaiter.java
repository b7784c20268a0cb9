/*
 * Waits for the outcome of a configuration update on the machine's session. Its listener sets the
 * complete or aborted flag, unregisters itself and re-enters machine.process(). That reaches this
 * state's process(), which transitions onward and returns complete, so the loop goes on only after
 * a successful update.
 */
package net.syralia.cm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.cm.Listener;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;

public class ConfigUpdateWaiter extends AbstractState {
    
    private boolean complete;
    private boolean aborted;
    
    public ConfigUpdateWaiter(StateMachine machine) {
        super(machine);
        
        ConfigManager cm = getConfigManager();
        if (cm != null) {
        	// Registration happens at construction, so only outcomes reported after this waiter is
        	// built reach it.
        	cm.addListener(new ConfigListener(machine.getSession()));
        }
    }

    public boolean process() {
        machine.setState(trans.next(this));
        
        return complete;
    }
    
    public boolean updateComplete() {
        return complete;
    }
    
    public boolean updateAborted() {
        return aborted;
    }
    
    public void removeListener() {
        ConfigManager cm = getConfigManager();
        if (cm != null) {
            cm.removeListener(machine.getSession());
        }
    }
    
    private ConfigManager getConfigManager() {
        return (ConfigManager) ServerInfo.getInstance().getExtension(ConfigManager.NAME);
    }
    
   
    public class ConfigListener implements Listener {
        
        private Session session;



        public ConfigListener(Session session) {

            this.session = session;

        }



        public void complete() {

            complete = true;
            
            // ConfigManager calls this on the notifying thread while holding its listener lock;
            // removal is fine there because it notifies from a copy of the list.
            removeListener();
            
            machine.process();

        }



        public void aborted() {


             aborted = true; 

            removeListener();

            machine.process();

        }



        public Session getSession() {

            return session;

        }

    }

}
