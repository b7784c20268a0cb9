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

/* Controls when EmbrConfig images are read-from and written-to network devices. Also 
   manages listeners for any interested parties waiting for configuration updates.
*/
public class ConfigManager implements Application {

	private static final boolean DEBUG = false;
    
    public static final boolean SUCCESS = true;
    public static final boolean FAILURE = false;
    
    public static final String NAME = "ConfigManager";

    private List listeners = new ArrayList();
    private ConfigLoader loader;

    // Session property set once the device's dialing profiles were updated.
    private static final String UPDATED_RDP = "updated_regular_dialing_profile";

	/**
	 * Responsible for ensuring that the device has the up-to-date configuration.
	 *
	 * @param session information about client 
	 */
	public void updateConfiguration(Session session) {
		// Only the read is started here. The write and the final listener notification run later
		// from the ConfigReadListener and ConfigWriteListener callbacks.
		if (needsUpdate(session)) {
		    debug("Updating Configuration");
			readConfiguration (session);
		}
	}
    
    /**
     * There is one ConfigLoader per session, stored as a session property and created on first
     * use. ConfigReadListener.complete reads it back from the same property.
     */
    public ConfigLoader getLoader(Session session) {
        ConfigLoader loader = (ConfigLoader) session.getProperty(ConfigLoader.NAME);
        if (loader == null) {
            loader = new ConfigLoader(session);
            session.setProperty(ConfigLoader.NAME, loader);
        }
        return loader;
    }

    /**
     * True if the ISPManager reports changed dialing profiles or a pending initial update for this
     * device. False when no ISPManager is registered, when session is null, or when the lookup
     * throws.
     */
    public boolean needsUpdate(Session session) {
        boolean needsUpdate = false;

        try {
            ISPManager pm = getISPManager();
            if (pm != null && session != null) {
                // Ask the ISP Manager if our device has any dialing profiles
                // that it needs to be updated with.
                 needsUpdate = pm.hasUpdatedDialingProfiles(session.getDeviceIdentifier());
                 // Also find out if initial update on first connection is needed.
                 needsUpdate |= pm.needsInitialDialingProfileUpdate(session.getDeviceIdentifier());
			}
		}
        catch (ISPManagerException e) {
            // The message is only logged at debug level.
            session.log(e.getMessage(), new DebugApp(this));
        }

        return needsUpdate;
    }
    
    /**
     * Listeners are matched to sessions only by session ID, in notifyListeners and removeListener.
     */
    public void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        } // synchronized
    }

    /**
     * Removes the first listener registered for the given session.
     */
    public void removeListener(Session session) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                Listener listener = (Listener)listeners.get(i);
                
                if (listener.getSession().getID().equals(session.getID())) {
                    listeners.remove(i);
                    debug("Removed listener for session = " + session.getID());
                    // Stopping here also avoids continuing with shifted indexes after remove(i).
                    break;
                }
            }
        }
    }

    /**
     * Call this to determine if the dialing profiles for the current session
     * were updated during configuration update.
     *
     * @param session The current session object against which the property UPDATED_RDP will be checked.
     * @return true if ISPManager.resetUpdatedDialingProfiles is called for the Session's id.
     */
    public boolean wereDialingProfilesUpdated(Session session) {
        // Defaults to false when session is null or the property was never set. Only
        // ConfigWriteListener.complete sets it.
        boolean updated = false;
        if (session != null) {
            if (session.getProperty(UPDATED_RDP) != null) {
                updated = ((Boolean)session.getProperty(UPDATED_RDP)).booleanValue();
            }
        }
        return updated;
    }
    
    /**
     * Every listener whose session ID matches gets complete() or aborted(), chosen by the complete
     * flag. The callbacks run while the listeners lock is held, so a callback that calls
     * removeListener re-enters the same monitor on the same thread.
     */
    private void notifyListeners(Session session, boolean complete) {
        synchronized (listeners) {
            // Iterate over a copy, since listeners may remove themselves when notified.
            for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext(); ) {
                Listener listener = (Listener)i.next();
                
                if (listener.getSession().getID().equals(session.getID())) {
                    if (complete) {
                        listener.complete();
                    }
                    else {
                        listener.aborted();
                    }
                }
            }
        }
    }

    /**
     * The loader's listeners are cleared before the read listener is added, so only this read
     * callback handles the result. If starting the read throws, waiting listeners get FAILURE
     * here.
     */
    private void readConfiguration(Session session) {
        getLoader(session).removeAllListeners();
        getLoader(session).addListener(new ConfigReadListener(session));
        try {
            getLoader(session).readConfiguration();
            session.log("Reading configuration from device "
                        + session.getDeviceIdentifier(), 
                        new DebugApp(this));
        }
        catch (Exception e) {
            session.log("Read configuration error: " + e.getMessage()
                        + " device id " + session.getDeviceIdentifier(),
                        new MajorExLog(this));

            notifyListeners(session, FAILURE);
        }
    }

    /**
     * This follows the same pattern as the read. The image from the device is rebuilt with ISP
     * data before it is sent back. A null from buildImage is reported as FAILURE.
     */
    private void writeConfiguration(Session session, byte[] image) {
        getLoader(session).removeAllListeners();
        getLoader(session).addListener(new ConfigWriteListener(session));
        try {
            byte[] imageBytes = buildImage(session.getDeviceIdentifier(), image);
            if (imageBytes != null) {
                debug("Successfully build a configuration image");
                getLoader(session).updateConfiguration(imageBytes);
                session.log("Updating configuration for device " + session.getDeviceIdentifier(), new DebugApp(this));
            }
            else {
                session.log("Failed to build configuration image for device " + session.getDeviceIdentifier(), new MajorExLog(this));

                notifyListeners(session, FAILURE);
            }
        }
        catch (Exception e) {
            session.log("Write configuration error: " + e.getMessage()
                        + " device id " + session.getDeviceIdentifier(),
                        new MajorExLog(this));

            notifyListeners(session, FAILURE);
        }
    }
    
    /**
     * Any failure is logged and turned into a null return instead of an exception. The caller
     * treats null as a failed build.
     */
    private byte[] buildImage(String deviceIdentifier, byte[] image) {
        try {
            // Update the ISP Information if necessary.
            Config config = new Config();
            config.readImage(image);
            updateISPInformation(deviceIdentifier, config);
            byte[] imageOut = config.buildImage();
            debug("buildImage: Successfully build the image");
            return imageOut;
        }
        catch (Exception e) {
            Log.log(this, "Failed to build config image: " + e.getMessage(),
                    4, 2080);
        }
        return null;
    }

   
    /**
     * This replaces every ModemPppProfile in the config and keeps other network profile types. It
     * adds the initial profile, if any, first, then one profile per dialing profile of the device.
     * It changes nothing when there is no ISPManager or when server-managed profiles are off.
     * Exceptions are logged and rethrown.
     */
    private void updateISPInformation(String deviceIdentifier, Config config) throws ISPManagerException {
        try {
            ISPManager pm = getISPManager();

            if (pm == null) {
                return;
            }
            NetworkProfiles networkProfiles = config.getNetworkProfiles();
            if (!networkProfiles.isServerManagedProfiles()){
                Log.log(this,"Network profile update pending for "+deviceIdentifier + ", " +
                        "but server-managed network profiles are disabled.",
                        2, 32);
                return;
            }
            // remove all ModemProfiles
            for (Iterator ii=networkProfiles.iterator(); ii.hasNext();) {
                NetworkProfile np = (NetworkProfile)ii.next();
                if (np instanceof ModemPppProfile) {
                    networkProfiles.remove(np);
                }
            }

            // Now add the initial profile returned by isp manager to the networkProfiles
            DialingProfile initialDialingProfile = pm.getInitialDialingProfile(false);
            if (initialDialingProfile != null){
                ModemPppProfile initialProfile = createModemPppProfile(initialDialingProfile);
                networkProfiles.add(initialProfile);                
            }

            // Get the Dialing Profiles. The list might be empty, which is fine.
            // That will clear all modem profiles from the
            // device's configuration.
            Collection rdps = pm.getDialingProfiles(deviceIdentifier);
            for (Iterator i = rdps.iterator(); i.hasNext();) {
                DialingProfile dp = (DialingProfile) i.next();
                // Add the information from this Dialing Profile to the
                // configuration for the device, creating a new
                // ModemPppProfile object within the config object.
                ModemPppProfile modemPppProfile = createModemPppProfile(dp);
                networkProfiles.add(modemPppProfile);                
                debug("buildImage: Added dialing choice = " + modemPppProfile);
            }
        } catch (Exception e) {
            Log.log(
                this,
                "Failed to update ISP information: " + e.getMessage(),
                4,
                2080);
            throw e;
        }
    }
    /**
     * Copies a DialingProfile into a new ModemPppProfile. An empty call-waiting prefix is stored
     * as null so the device clears it. Null and non-empty values are copied as they are.
     */
    private ModemPppProfile createModemPppProfile(DialingProfile dp){
        ModemPppProfile mpprofile = new ModemPppProfile();
        mpprofile.setName(dp.getName());
        String callWaitingPrefix = dp.getCallWaitingPrefix();
        if (callWaitingPrefix != null && callWaitingPrefix.length() == 0) {
            // If there's no call-waiting prefix set, then clear the setting
            // in the device.
            mpprofile.setCallWaitingPrefix(null);
        }
        else {
            mpprofile.setCallWaitingPrefix(callWaitingPrefix);
        }
        mpprofile.clearPbxPrefixSequence(); // make sure it's clear before we start adding to the list,
        // the list item '/' is the marker that tells the device where to add the prefix string.
        StringTokenizer st = new StringTokenizer(dp.getPbxPrefixSequence());
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals("/")) {
                // DeviceConfig understands the empty token as being where to add the pbx prefix.
                token = ""; 
            }
            mpprofile.addToPbxPrefixSequence(token);
        }
        
        try {
            // Look up the ISPOption that's associated with our dialing profile.
            ISPManager pm = getISPManager();
            if (pm != null) {
                // The ISP type stays unset when there is no ISPManager or the lookup throws. The
                // profile is still returned.
                mpprofile.setIspType(pm.getISPOption(dp.getISP()).getType());
            }
        }
        catch (ISPManagerException e) {
            Log.log(this, e.getMessage(), 4, 2080);
        }
        
        mpprofile.setLoginName(dp.getLoginName());
        mpprofile.setLoginPassword(dp.getLoginPassword());
        mpprofile.setAddress(dp.getIPAddress());
        // Position 0 of getDNS() is the primary DNS and position 1 the secondary.
        mpprofile.setPrimaryDns((IPAddress) dp.getDNS().get(0));
        mpprofile.setSecondaryDns((IPAddress) dp.getDNS().get(1));

        mpprofile.setModemCountryCode(dp.getModemCountryCode());
        mpprofile.setDialtoneDetectionDisabled(dp.isDialtoneDetectionDisabled());
        mpprofile.setExternalDial(dp.isExternalDial());

        // Positions 0 and 1 of the numbers list are the primary and secondary numbers. A null
        // entry skips that number and its dialing sequence.
        List phoneList = dp.getNumbers();
        PhoneNumber pn = (PhoneNumber) phoneList.get(0);
        if (pn != null) {
            mpprofile.setPrimaryNumber((pn.getNumber()));
            for (Iterator j = pn.getDialingSequenceList().iterator(); j.hasNext();) {
                Byte b = (Byte) j.next();
                mpprofile.addToPrimaryDialingSequence(b);
            }
        }
        pn = (PhoneNumber) phoneList.get(1);
        if (pn != null) {
            mpprofile.setSecondaryNumber(pn.getNumber());
            for (Iterator k = pn.getDialingSequenceList().iterator(); k.hasNext();) {
                Byte b = (Byte) k.next();
                mpprofile.addToSecondaryDialingSequence(b);
            }
        }
        return mpprofile;

    }

    private ServerInfo getServerInfo() {
        return ServerInfo.getInstance();
    }
    
    private ISPManager getISPManager() {
        return (ISPManager) getServerInfo().getExtension("ISPManager");
    }
    
    private void debug(String msg) {
    	if (DEBUG) {
    		System.out.println(msg);
    	}
    }

    /**
     * When the read completes, this starts the write with the image from the session's loader. A
     * null image or an aborted read ends as FAILURE for waiting listeners.
     */
    public class ConfigReadListener implements Listener {
        private Session session;

        public ConfigReadListener(Session session) {
            this.session = session;
        }
        
        public void complete() {
            debug("ConfigReadListener: Read complete");

            ConfigLoader loader = 
                (ConfigLoader) session.getProperty(ConfigLoader.NAME);
            byte[] image = loader.getImage();
            if (image != null) {
                writeConfiguration(session, image);
            }
            else {
                debug("ConfigReadListener: image is null!");

                // Notify listeners so they can do their processing.
                notifyListeners(session, FAILURE);
            }
        }
        
        public void aborted() {
            debug("ConfigReadListener: Read abort");

            // Notify listeners so they can do their processing.
            notifyListeners(session, FAILURE);
        }

        public Session getSession() {
            return session;
        }
    }
    
    public class ConfigWriteListener implements Listener {
        private Session session;

        public ConfigWriteListener(Session session) {
            this.session = session;
        }
        
        /**
         * A successful write clears the ISPManager flags, so needsUpdate returns false on the
         * device's next contact. UPDATED_RDP is set only when regular profiles had changed.
         * ISPManager errors are logged, but listeners still get SUCCESS.
         */
        public void complete() {
            debug("ConfigWriteListener: Write complete");
            try {
                ISPManager pm = getISPManager();
                if (pm != null) {
                    if (pm.hasUpdatedDialingProfiles(session.getDeviceIdentifier())) {
                        pm.resetUpdatedDialingProfiles(session.getDeviceIdentifier());
                        // We reset the updated dialing profiles flag
                        // so that we don't iterate through this step
                        // again the next time this device contacts us.
                        // Add the property so this might be found later.
                        session.setProperty(UPDATED_RDP, new Boolean("true"));
                    }
                    // Always reset the needsInitialDialingProfileUpdate flag
                    pm.resetInitialDialingProfileUpdate(session.getDeviceIdentifier());
                }
            } catch (ISPManagerException e) {
                // The message is only logged at debug level.
                session.log(e.getMessage(), new DebugApp(this));
            }       
            notifyListeners(session, SUCCESS);
        }
        
        public void aborted() {
            debug("ConfigWriteListener: Write abort");

            notifyListeners(session, FAILURE);
        }

        public Session getSession() {
            return session;
        }

    } 

}
