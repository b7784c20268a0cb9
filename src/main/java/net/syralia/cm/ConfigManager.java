package net.syralia.cm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.syralia.devconfig.config.Config;
import net.syralia.devconfig.config.ModemPppProfile;
import net.syralia.devconfig.config.NetworkProfile;
import net.syralia.devconfig.config.NetworkProfiles;
import net.syralia.dp.api.Application;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MajorExLog;
import net.syralia.ispmgr.DialingProfile;
import net.syralia.ispmgr.ISPManager;
import net.syralia.ispmgr.ISPManagerException;
import net.syralia.ispmgr.PhoneNumber;
import net.syralia.util.log.Log;
import net.syralia.util.net.IPAddress;

/**
 * ConfigManager handles reading and writing configuration files for a
 * device. To read/write the configuration files, the ConfigManager
 * exposes the updateConfiguration(Session) method which is used to check if the Config
 * Manager can read/write configuration for the device. If it can manage the files, an actual
 * read or write configuration occurs.  To know when the read or write has actually finished,
 * register a Listener for the Session before you call the updateConfiguration(Session)
 * method.
 */
public class ConfigManager implements Application {

    private static final boolean DEBUG = false;

    /**
     * These values are passed to notifyListeners; SUCCESS calls complete() and FAILURE calls
     * aborted().
     */
    public static final boolean SUCCESS = true;
    public static final boolean FAILURE = false;

    public static final String NAME = "ConfigManager";

    // Indicates whether the regular dialing profiles were updated
    // by the last configuration write.
    private static final String UPDATED_RDP = "updated_regular_dialing_profile";

    private List listeners = new ArrayList();

    /**
     * Calls needsUpdate and if the configuration needs updating,
     * starts reading the configuration; the write follows once
     * the read has completed.
     *
     * @param session the contains all the user and device
     * information.
     */
    public void updateConfiguration(Session session) {
        // This only starts the read, and the write is chained from ConfigReadListener.complete.
        // When no update is needed nothing runs and no listener is ever notified.
        if (needsUpdate(session)) {
            debug("Updating Configuration");
            readConfiguration(session);
        }
    }

    /**
     * Gets the Configuration Loader, if it has not been created, make one.
     * @param session the information about a user.
     * @return the ConfigLoader found.
     */
    public ConfigLoader getLoader(Session session) {
        // Reuses the session's cached loader, because every new loader registers one more
        // connector listener.
        ConfigLoader loader =
                (ConfigLoader)session.getProperty(ConfigLoader.NAME);
        if (loader == null) {
            loader = new ConfigLoader(session);
            session.setProperty(ConfigLoader.NAME, loader);
        }
        return loader;
    }

    /**
     * Return true if the configuration needs updating, false otherwise.
     * The decision is made by the ISP Manager for the session's device.
     *
     * @param session the information about the user and their device.
     * @return true if it needs updating, false otherwise.
     */
    public boolean needsUpdate(Session session) {
        boolean needUpdate = false;
        try {
            ISPManager ispMgr = getISPManager();
            if (ispMgr != null && session != null) {
                // Both flags are queried, and either one set means an update is needed.
                needUpdate = ispMgr.hasUpdatedDialingProfiles(
                        session.getDeviceIdentifier());

                needUpdate |= ispMgr.needsInitialDialingProfileUpdate(
                        session.getDeviceIdentifier());
            }
        } catch (ISPManagerException e) {
            // An ISP Manager error is logged and treated as "no update needed".
            session.log(e.getMessage(), new DebugApp(this));
        }
        return needUpdate;
    }

    /**
     * Add a configuration Listener.
     *
     * @param listener the Listener to add.
     */
    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the listener from the list.
     * @param session the session to remove from the list.
     */
    public void removeListener(Session session) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                Listener listener = (Listener)listeners.get(i);
                // Only the first listener with this session's ID is removed; any others for the
                // same session stay.
                if (listener.getSession().getID().equals(session.getID())) {
                    // Returning right after the removal means the index shift from remove(i) never
                    // affects the loop.
                    listeners.remove(i);
                    debug("Removed listener for session = " + session.getID());
                    return;
                }
            }
        }
    }

    /**
     * Returns a boolean value indicating whether the dialing
     * profiles for a User were updated or not.
     */
    public boolean wereDialingProfilesUpdated(Session session) {
        boolean result = false;
        if (session != null) {
            // Only ConfigWriteListener.complete sets this property, and only to true. If it is
            // absent, the answer is false.
            if (session.getProperty(UPDATED_RDP) != null) {
                result = ((Boolean)session.getProperty(UPDATED_RDP)).booleanValue();
            }
        }

        return result;
    }

    /**
     * For each Listener in the list, if the session id matches the id
     * in the Listener, notify them using the Listeners methods.
     *
     * @param session the Session of the User who was notified of complete
     * or aborted.
     * @param success indicates whether the operation was successful or not
     */
    private void notifyListeners(Session session, boolean success) {
        synchronized (listeners) {
            // Iterate over a copy, since listeners may remove themselves when notified.
            for (Iterator iter = new ArrayList(listeners).iterator(); iter.hasNext();) {
                Listener listener = (Listener)iter.next();
                if (listener.getSession().getID().equals(session.getID())) {
                    if (success) {
                        listener.complete();
                    } else {
                        listener.aborted();
                    }
                }
            }
        }

    }

    /**
     * Sets up listeners on the Loader and perform the read.
     *
     * @param session the information about a user and their device.
     */
    private void readConfiguration(Session session) {
        // Clearing first leaves the read listener as the loader's only listener, so a write
        // listener left from an earlier run cannot react to this read.
        getLoader(session).removeAllListeners();
        getLoader(session).addListener(new ConfigReadListener(session));
        try {
            getLoader(session).readConfiguration();
            session.log("Reading configuration from device " +
                    session.getDeviceIdentifier(), new DebugApp(this));
        } catch (Exception e) {
            session.log("Read configuration error: "
                          + e.getMessage() + " device id "
                          + session.getDeviceIdentifier(),
                        new MajorExLog(this));
            // If starting the read throws, the failure is reported to this manager's listeners as
            // an abort.
            notifyListeners(session, FAILURE);
        }
    }

    /**
     * Sets up listeners on the Loader and perform the write.
     *
     * @param session the information about a user and their device.
     * @param configImage The config file for the device to be updated.
     */
    private void writeConfiguration(Session session, byte[] configImage) {
        // This runs while the loader is notifying the read listener. Swapping in the write
        // listener lets the write's completion end the chain instead of starting another write.
        getLoader(session).removeAllListeners();
        getLoader(session).addListener(new ConfigWriteListener(session));
        try {
            // buildImage returns null on any failure instead of throwing.
            byte[] image = buildImage(session.getDeviceIdentifier(), configImage);
            if (image != null ) {
                debug("Successfully build a configuration image");

                getLoader(session).updateConfiguration(image);
                session.log("Updating configuration for device " +
                             session.getDeviceIdentifier(),
                            new DebugApp(this));
            } else {
                 session.log("Failed to build configuration image for device " +
                             session.getDeviceIdentifier(), new MajorExLog(this));
                 // When the image cannot be built, nothing is written and the ISP flags stay set,
                 // so the next connection tries again.
                 notifyListeners(session, FAILURE);
            }
        } catch (Exception e) {
            session.log("Write configuration error: "
                          + e.getMessage() + " device id "
                          + session.getDeviceIdentifier(),
                        new MajorExLog(this));
            notifyListeners(session, FAILURE);
        }
    }

    /**
     * Builds an image by reading in an old image into a Config object
     * and updating it with ISP information and then creating
     * a new image to be written to the device.
     *
     * @param deviceId the device for which the image is to be built.
     * @param configImage The initial config image based off of which
     * to build the final image.
     */
    private byte[] buildImage(String deviceId, byte[] configImage) {
        // Any failure while parsing, updating or building is logged and returned as null, which
        // makes the caller abort.
        try {
            Config cfg = new Config();
            cfg.readImage(configImage);
            updateISPInformation(deviceId, cfg);
            byte[] image = cfg.buildImage();
            debug("buildImage: Successfully build the image");
            return image;
        } catch (Exception e) {
            Log.log(this, "Failed to build config image: " + e.getMessage(),
                    4, 2080);
            return null;
        }
    }

    /**
     * Replaces the modem dialing choices in the config with the
     * profiles provided by the ISP Manager.
     */
    private void updateISPInformation(String deviceId,
                                          Config cfg) throws ISPManagerException {
        try {
            ISPManager ispMgr = getISPManager();
            // With no ISP Manager registered, the parsed config is rebuilt without changes.
            if (ispMgr == null) {
                return;
            }
            NetworkProfiles profiles = cfg.getNetworkProfiles();
            // A device that disallows server-managed profiles gets its config written back
            // unchanged. That write still completes, so the flags are reset afterwards.
            if (!profiles.isServerManagedProfiles()) {
                Log.log(this, "Network profile update pending for " +
                        deviceId + ", " +
                        "but server-managed network profiles are disabled.",
                        2, 32);
                return;
            }

            // Every existing modem PPP profile is dropped. Other profile kinds, such as ethernet,
            // are kept.
            for (Iterator i = profiles.iterator(); i.hasNext(); ) {
                NetworkProfile profile = (NetworkProfile) i.next();
                if (profile instanceof ModemPppProfile) {
                    profiles.remove(profile);
                }
            }

            // The initial profile is added before the device's own profiles, and this order
            // carries into the image. For dev-17 in the test, "setup" comes before "home".
            DialingProfile initialProfile = ispMgr.getInitialDialingProfile(false);
            if (initialProfile != null) {
                ModemPppProfile cfgProfile = createModemPppProfile(initialProfile);
                profiles.add(cfgProfile);
            }
            Collection c = ispMgr.getDialingProfiles(deviceId);
            Iterator i = c.iterator();
            while (i.hasNext()) {
                DialingProfile profile = (DialingProfile)i.next();
                ModemPppProfile cfgProfile = createModemPppProfile(profile);
                profiles.add(cfgProfile);
                debug("buildImage: Added dialing choice = " + cfgProfile);
            }
        } catch (Exception e) {
            Log.log(this,
                    "Failed to update ISP information: " + e.getMessage(),
                    4, 2080);
            // Rethrowing makes buildImage return null, so nothing is written and the ISP flags
            // stay set.
            throw e;
        }
    }

    /**
     * Copies one ISP Manager dialing profile into a config modem PPP profile.
     */
    private ModemPppProfile createModemPppProfile(DialingProfile profile) {
        ModemPppProfile cfgProfile = new ModemPppProfile();
        cfgProfile.setName(profile.getName());
        String prefix = profile.getCallWaitingPrefix();
        // An empty call-waiting prefix is stored as null so it is left out. A null prefix passes
        // through as null.
        if (prefix != null && prefix.length() == 0) {
            cfgProfile.setCallWaitingPrefix(null);
        } else {
            cfgProfile.setCallWaitingPrefix(prefix);
        }
        // Clearing first leaves the sequence holding only the tokens parsed below.
        cfgProfile.clearPbxPrefixSequence();
        // The sequence is whitespace-separated and must not be null, since StringTokenizer rejects
        // null. A "/" token stands for an empty entry, so "9 /" gives "9" and "", written as
        // "pbx=9,".
        StringTokenizer st = new StringTokenizer(
                profile.getPbxPrefixSequence());
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("/")) {
                tok = "";
            }
            cfgProfile.addToPbxPrefixSequence(tok);
        }

        // The ISP type of the dialing choice is taken from the ISP option
        // of the dialing profile.
        try {
            ISPManager ispMgr = getISPManager();
            if (ispMgr != null) {
                // An unknown ISP is only logged, and the profile is still written without an ISP
                // type.
                int ispType = ispMgr.getISPOption(
                                profile.getISP()).getType();
                cfgProfile.setIspType(ispType);
            }
        } catch (ISPManagerException e) {
            Log.log(this, e.getMessage(), 4, 2080);
        }

        cfgProfile.setLoginName(profile.getLoginName());
        cfgProfile.setLoginPassword(profile.getLoginPassword());
        cfgProfile.setAddress(profile.getIPAddress());
        // The first DNS address becomes primary and the second secondary. In the test, "home" has
        // one address and is written with no secondary-dns.
        cfgProfile.setPrimaryDns((IPAddress)profile.getDNS().get(0));
        cfgProfile.setSecondaryDns((IPAddress)profile.getDNS().get(1));
        cfgProfile.setModemCountryCode(profile.getModemCountryCode());
        cfgProfile.setDialtoneDetectionDisabled(
            profile.isDialtoneDetectionDisabled());
        cfgProfile.setExternalDial(profile.isExternalDial());

        List numbers = profile.getNumbers();
        // The first number is primary and the second secondary, each with its own dialing
        // sequence. For example, "5551234:1,2" gives primary=5551234 with primary-sequence=1,2.
        PhoneNumber pNumber = (PhoneNumber)numbers.get(0);
        if (pNumber != null) {
            cfgProfile.setPrimaryNumber(pNumber.getNumber());
            List dialSeq = pNumber.getDialingSequenceList();
            for (Iterator i = dialSeq.iterator(); i.hasNext();) {
                cfgProfile.addToPrimaryDialingSequence((Byte)i.next());
            }
        }

        PhoneNumber sNumber = (PhoneNumber)numbers.get(1);
        if (sNumber != null) {
            cfgProfile.setSecondaryNumber(sNumber.getNumber());
            List dialSeq = sNumber.getDialingSequenceList();
            for (Iterator i = dialSeq.iterator(); i.hasNext();) {
                cfgProfile.addToSecondaryDialingSequence((Byte)i.next());
            }
        }
        return cfgProfile;
    }

    /**
     * Gets the ServerInfo singleton
     */
    private ServerInfo getServerInfo() {
        return ServerInfo.getInstance();
    }

    /**
     * Returns a reference to ISPManager if it is available.
     */
    private ISPManager getISPManager() {
        // Returns null when no ISPManager extension is registered; every caller here checks for
        // that.
        return (ISPManager)getServerInfo().getExtension("ISPManager");
    }

    /**
     * Debug output hook; does nothing.
     *
     * @param msg the message to log.
     */
    private void debug(String msg) {
    }


    /**
     * Inner class defining the Write Listener class.
     */
    public class ConfigWriteListener implements Listener {

        private Session session;

        /**
         * Creates a ConfigWriteListener with the specified session.
         *
         * @param session the Session to assign to this Listener.
         */
        public ConfigWriteListener(Session session) {
            this.session = session;
        }

        /**
         * Notify the listener that the write has completed.
         */
        public void complete() {
            debug("ConfigWriteListener: Write complete");

            // The flags are reset only after a completed write. An aborted or failed update keeps
            // them set, so the device is updated again on its next connection.
            try {
                ISPManager ispMgr = getISPManager();
                if (ispMgr != null) {
                    boolean updated = ispMgr.hasUpdatedDialingProfiles(
                                session.getDeviceIdentifier());
                    if (updated) {
                        ispMgr.resetUpdatedDialingProfiles(
                                session.getDeviceIdentifier());
                        // Lets wereDialingProfilesUpdated report true for this session.
                        session.setProperty(UPDATED_RDP, Boolean.valueOf("true"));
                    }

                    // The initial-update flag is reset after every completed write, even one that
                    // wrote the config back unchanged.
                    ispMgr.resetInitialDialingProfileUpdate(
                                session.getDeviceIdentifier());

                }
            } catch (ISPManagerException e) {
                session.log(e.getMessage(), new DebugApp(this));
            }

            // Manager listeners hear of success even when resetting the flags failed.
            notifyListeners(session, SUCCESS);
        }

        /**
         * Notify the listener that the write has aborted.
         */
        public void aborted() {
            debug("ConfigWriteListener: Write abort");

            notifyListeners(session, FAILURE);
        }

        /**
         * Allows an observer of the WriteListener to find out
         * the session for which this listener is gathering write
         * info.
         *
         * @return the session for the inner class.
         */
        public Session getSession() {
            return session;
        }
    }

    /**
     * Inner class defining a Configuration Listener
     * for Configuration Reads.
     */
    public class ConfigReadListener implements Listener {

        private Session session;

        /**
         * Creates a ConfigReadListener with the specified session.
         *
         * @param session the Session to assign to this Listener.
         */
        public ConfigReadListener(Session session) {
            this.session = session;
        }

        /**
         * Notify the listener that the read has completed.
         */
        public void complete() {
            debug("ConfigReadListener: Read complete");

            // This loader was cached by getLoader in readConfiguration, so the property is set.
            byte[] image =
                    ((ConfigLoader)session.getProperty(ConfigLoader.NAME))
                    .getImage();

            // A null image is handled like an abort, and no write is attempted.
            if (image != null) {
                writeConfiguration(session, image);
            } else {
                debug("ConfigReadListener: image is null!");
                notifyListeners(session, FAILURE);
            }
        }

        /**
         * Notify the listener that the read has aborted.
         */
        public void aborted() {
            debug("ConfigReadListener: Read abort");

            notifyListeners(session, FAILURE);
        }

        /**
         * Allows an observer of the ReadListener to find out
         * the session for which this listener is gathering read
         * info.
         *
         * @return the session for the inner class.
         */
        public Session getSession() {
            return session;
        }
    }
}
