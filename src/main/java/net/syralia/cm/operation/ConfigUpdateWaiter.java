/*
 * State that waits for the ConfigManager to report the end of an update. Its constructor registers
 * an inner listener for the machine's session. When the manager calls complete or aborted, the
 * listener sets the matching flag, unregisters itself and re-runs the machine. The transitioner
 * then moves on to disconnecting; until a flag is set it hands back this same state.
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
    ConfigManager mgr = getConfigManager();
    if (mgr != null) {
      mgr.addListener(new ConfigListener(machine.getSession()));
    }
  }

  public boolean process() {
    machine.setState(trans.next(this));
    // The loop in StateMachine.process continues only once complete is set; while still waiting,
    // this returns false so the current call ends.
    return complete;
  }

  public boolean updateComplete() {
    return complete;
  }

  public boolean updateAborted() {
    return aborted;
  }

  public void removeListener() {
    ConfigManager mgr = getConfigManager();
    if (mgr != null) {
      mgr.removeListener(machine.getSession());
    }
  }

  private ConfigManager getConfigManager() {
    ServerInfo si = ServerInfo.getInstance();
    return (ConfigManager)si.getExtension(ConfigManager.NAME);
  }

  public class ConfigListener implements Listener {
    private Session session;

    public ConfigListener(Session session) {
      this.session = session;
    }

    public void complete() {
      complete = true;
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
