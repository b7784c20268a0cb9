package net.syralia.cm;

import net.syralia.dp.api.Session;

/**
 * Interface Listener defines the methods for receiving callbacks from
 * the configuration loader when reads and writes are complete.
 */
public interface Listener {

    /**
     * The write or read has completed successfully.
     */
    public void complete();

    /**
     * The write or read has aborted.
     */
    public void aborted();

    /**
     * Gets the Session that is registering this listener.  The Session holds
     * all the information that is related to the user and their access to the
     * device and services.
     * @return the Registered Session.
     */
    public Session getSession();
}
