/*
 * State that shows a progress message, asks the ConfigManager extension to update the session's
 * configuration and then moves to the waiting state.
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
    ConfigManager mgr = getConfigManager();
    // Reached only after ConfigChecker found the extension and got true from needsUpdate, so the
    // manager is expected to be registered here.
    mgr.updateConfiguration(session);
    machine.setState(trans.next(this));
    // Don't enter process loop yet.  We're waiting for either
    // completion or abortion.
    return false;
  }
  
  private ConfigManager getConfigManager() {
    ServerInfo si = ServerInfo.getInstance();
    return (ConfigManager)si.getExtension(ConfigManager.NAME);
  }
}
