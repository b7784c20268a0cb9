/*
 * Drives a per-session sequence of states. process runs the current state over and over; each
 * state stores its successor with setState and returns whether the loop should go on. The
 * constructor starts from the transitioner's initial state, so the transitioner has to exist
 * first. Display and logging go through the displayer and the session's log.
 */
package net.syralia.cm.operation;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apicomp.log.StatLog;

/**
 * manages state transitions that occur during operations on devices. It
 * provides a location for shared state related to the process, as well as
 * accessors for commonly needed functions.
 */
public class StateMachine {
  private StateTransitioner trans;
  private Displayer displayer;
  private State state;
  private Session session;

  public StateMachine(Session session, Displayer displayer) {
    this.session = session;
    this.displayer = displayer;
    // Must come before next(), because the first state is built with this machine and reads its
    // session.
    trans = new StateTransitioner(this);
    state = trans.next();
  }

  public State getState() {
    return state;
  }

  public void setState(State state) {
    logDebug("State: " + this.state + " going to: " + state);
    this.state = state;
  }

  public StateTransitioner getTrans() {
    return trans;
  }

  public void process() {
    boolean loop = true;
    while(loop) {
      // A state that returns false, as when it waits for a callback, ends this call; the stored
      // state resumes on the next process call.
      loop = state.process();
    }
  }

  public Session getSession() {
    return session;
  }

  public void setDisplayer(Displayer displayer) {
    this.displayer = displayer;
  }

  public void display(String message) {
    try {
      displayer.display(message);
    }
    catch(Exception e) {
      // Display failures are logged and not thrown, so a failing device display does not break the
      // state loop.
      log(e.getMessage());
    }
  }

  public Displayer getDisplayer() {
    return displayer;
  }

  public void log(String info) {
    session.log(info, new MinorLog(this));
  }

  public void logDebug(String info) {
    session.log(info, new DebugApp(this));
  }

  public void log(Loggable info) {
    session.log(info, new StatLog(this));
  }
}
