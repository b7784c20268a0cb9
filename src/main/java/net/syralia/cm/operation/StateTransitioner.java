package net.syralia.cm.operation;

import net.syralia.dp.api.Loggable;

/**
 * the state transitioner class used when processing a device operation. The
 * purpose of this class is to manage the flow from state to state.
 */
public class StateTransitioner {
  private StateMachine machine;

  public StateTransitioner(StateMachine machine) {
    this.machine = machine;
  }

  /**
   * Starting state, requested once by the StateMachine constructor.
   */
  public State next() {
    return new ConnectionWaiter(machine);
  }

  public State next(ConnectionWaiter waiter) {
    return new ConfigChecker(machine);
  }

  /**
   * With no update needed, the update states are skipped and the device disconnects.
   */
  public State next(ConfigChecker checker) {
    if (checker.needsUpdate()) {
      return new ConfigUpdater(machine);
    }
    return new DeviceDisconnector(machine);
  }

  public State next(ConfigUpdater updater) {
    return new ConfigUpdateWaiter(machine);
  }

  /**
   * Aborted and completed updates both disconnect; otherwise the same waiter stays current.
   */
  public State next(ConfigUpdateWaiter waiter) {
    if (waiter.updateAborted()) {
      return new DeviceDisconnector(machine);
    }
    else if (waiter.updateComplete()) {
      return new DeviceDisconnector(machine);
    }
    return waiter;
  }

  public State next(DeviceDisconnector dev) {
    return new Disconnected(machine);
  }

  public State next(Disconnected disc) {
    // we've disconnected, wait for device to reconnect.
    return new ConnectionWaiter(machine);
  }

  private void log(String info) {
    machine.log(info);
  }

  private void log(Loggable info) {
    machine.log(info);
  }
}
