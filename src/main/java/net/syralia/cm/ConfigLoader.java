package net.syralia.cm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.CFG;
import net.syralia.dp.api.CFGMessage;
import net.syralia.dp.api.Session;
import net.syralia.dp.edpapi.CFGSessionMessage;
import net.syralia.dp.edpapi.ConfigMessageListener;

/**
 * ConfigLoader is a helper class to the ConfigManager.  It is used to read/write the
 * configuration file for a user. Provides the following functionality:
 * - reading a user configuration
 * - writing a user configuration
 * - checking if the reading or writing process has completed
 * - checking if the reading or writing process has aborted
 */
public class ConfigLoader implements ConfigMessageListener {

    /**
     * Key under which ConfigManager.getLoader caches one loader per session as a session property.
     */
    public static final String NAME = "config_loader";
    private List listeners = new ArrayList();

    private CFG connector;
    private Session session;

    /**
     * Creates a ConfigLoader for the session, registering it with
     * the device configuration connector.
     *
     * @param session the Session contains all information related to
     * a user and their corresponding device.
     */
    public ConfigLoader(Session session) {
        this.session = session;

        // Each new loader adds itself as a listener on the session's "connector_cfg" connector, so
        // ConfigManager keeps only one per session.
        connector = (CFG)session.getConnector("connector_cfg");
        connector.addListener(this);
    }



    /**
     * Add a configuration Listener.
     *
     * @param listener the Listener to add.
     */
    public void addListener(Listener listener) {
        // Shares its lock with notifyListeners, so another thread adding a listener waits until a
        // notification pass ends.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }



    /**
     * Remove all configuration Listeners.
     */
    public void removeAllListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Return the status of the write configuration procedure.
     * @return Returns true if the write configuration procedure has completed
     */
    public boolean updateComplete() {
        // The status comes from the connector at call time, not from the last received message.
        int status = connector.getStatus();
        return complete(status);
    }

    /**
     * Return the status of the write configuration procedure.
     * @return Returns true if the write configuration procedure has aborted.
     */
    public boolean updateAborted() {
        int status = connector.getStatus();
        return aborted(status);
    }

    /**
     * Starts the write to configuration.
     *
     * @param image the actual raw data of the update configuration.
     */
    public void updateConfiguration(byte[] image) {
        connector.writeFileSystem(image);
    }

    /**
     * Start reading a configuration.
     */
    public void readConfiguration() {
        connector.readFileSystem();
    }

    /**
     * Gets the actual raw data of a read configuration.
     * @return the raw data of the configuration file.
     */
    public byte[] getImage() {
        return connector.getImage();
    }

    /**
     * Implements the ConfigMessageListener method.
     *
     * @param msg the CFGSessionMessage to process.
     */
    public void messageReceived(CFGSessionMessage msg) {
        // The connector calls this for every transfer message. Routing to the right listeners by
        // session ID happens in notifyListeners.
        process(msg);
    }

    /**
     * Checks the value of the status variable against the reading or writing status
     * @param status the status of the reading or writing procedure.
     * @return true if the file couldn't be read or written during the process.
     */
    private boolean aborted(int status) {
        // Status codes 11, 13 and 14 mark an aborted transfer.
        return status == 11 ||
               status == 13 ||
               status == 14;
    }

    /**
     * Checks the value of the status variable against the reading or writing status
     * @param status the status of the reading or writing procedure.
     * @return true if the file was successfully read or written
     */
    private boolean complete(int status) {
        // Only 0 counts as complete. A code that is neither 0 nor an abort code, such as 1 or 12,
        // notifies nobody.
        return status == 0;
    }

    /**
     * Process the CFG Message. If it indicates an abort, call the Listeners
     * abort method. If it indicates completion, call the Listeners complete
     * method.
     *
     * @param msg the CFG Message to process.
     */
    private void process(CFGMessage msg) {
        notifyListeners(msg.getSession(), msg.getStatus());
    }

    /**
     * For each Listener in the list, if the session id matches the id
     * in the Listener, notify them using the Listeners methods.
     *
     * @param session the Session of the User who was notified of complete
     * or aborted.
     * @param code the status code of the read or write operation.
     */
    private void notifyListeners(Session session, int code) {
        synchronized (listeners) {
            for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                Listener listener = (Listener)iter.next();
                // Matching is by session ID. A message from a different Session object reaches
                // none of these listeners, even if it is for the same device.
                if (listener.getSession().getID().equals(session.getID())) {
                    // No code is both aborted and complete, so each message triggers at most one
                    // callback per listener.
                    if (aborted(code)) listener.aborted();
                    if (complete(code)) listener.complete();
                }
            }
        }
    }
}
