package net.syralia.cm.operation;

/**
 * state interface used when processing device operations. States should be
 * thought of as tasks that need to be executed to perform a concerted
 * operation.
 */
public interface State {
  /** process and evaluate this state; returns whether processing continues. */
  public boolean process();
}
