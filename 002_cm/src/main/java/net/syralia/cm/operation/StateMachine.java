/*
 * Drives a session through states picked by a StateTransitioner. process() runs the current
 * state's process() repeatedly; each state shown sets its successor with setState and returns
 * whether to continue, so false pauses the machine until process() is called again. Logging goes
 * to the session's log.
 */
package net.syralia.cm.operation;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apicomp.log.StatLog;

public class StateMachine {

    private StateTransitioner trans;
    private Displayer displayer;
    private Session session;
    private State state;

    public StateMachine(Session session, Displayer displayer) {
        this.session = session;
        this.displayer = displayer;
        trans = new StateTransitioner(this);
        // The transitioner is built with this machine before the first state is requested.
        state = trans.next();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        logDebug("State: "+this.state+" going to: "+state);
        this.state = state;
    }

    public StateTransitioner getTrans() {
        return trans;
    }

    public void process() {
        boolean more = true;
        while (more) {
            more = state.process();
        }
    }

    public Session getSession() {
        return session;
    }

    public void setDisplayer(Displayer displayer) {
        this.displayer = displayer;
    }

    public void display(String text) {
        try {
            // Displayer exceptions are logged and swallowed, so showing text never interrupts
            // state processing.
            displayer.display(text);
        } catch (Exception e) {
            log(e.getMessage());
        }
    }

    public Displayer getDisplayer() {
        return displayer;
    }

    public void log(String text) {
        session.log(text,new MinorLog(this));
    }
    public void logDebug(String text) {
        session.log(text,new DebugApp(this));
    }
    public void log(Loggable log) {
        session.log(log, new StatLog(this));
    }
}
