/*
 * State that asks the registered ConfigManager extension whether the session's device needs a
 * configuration update, records the answer and moves on; the transitioner reads needsUpdate to
 * choose updating or disconnecting.
 */
package net.syralia.cm.operation;

import net.syralia.cm.ConfigManager;
import net.syralia.dp.apicomp.ServerInfo;

public class ConfigChecker extends AbstractState {
  private boolean needsUpdate;

  public ConfigChecker(StateMachine machine) {
    super(machine);
  }

  public boolean process() {
    ConfigManager mgr = getConfigManager();
    // With no registered manager this counts as no update, so the flow goes straight to
    // disconnecting.
    needsUpdate = ((mgr != null) && mgr.needsUpdate(machine.getSession()));
    machine.setState(trans.next(this));
    return true;
  }

  public boolean needsUpdate() {
    return needsUpdate;
  }

  private ConfigManager getConfigManager() {
    ServerInfo si = ServerInfo.getInstance();
    return (ConfigManager)si.getExtension(ConfigManager.NAME);
  }
}
