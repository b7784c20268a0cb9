package net.syralia.cm.operation;

/**
 * the base of every state. It holds the state machine and its
 * transitioner for the states to use.
 */
public abstract class AbstractState implements State {
  protected StateMachine machine;
  protected StateTransitioner trans;

  public AbstractState(StateMachine machine) {
    this.machine = machine;
    // The transitioner is read once here, so the machine must already hold it before any state is
    // constructed.
    this.trans = machine.getTrans();
  }
}
