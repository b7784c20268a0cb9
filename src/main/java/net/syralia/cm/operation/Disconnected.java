/*
 * Last state of a cycle: queues a new connection waiter, then stops the loop.
 */
package net.syralia.cm.operation;

public class Disconnected extends AbstractState {
  public Disconnected(StateMachine machine) {
    super(machine);
  }

  public boolean process() {
    machine.setState(trans.next(this));
    return false;
  }
}
