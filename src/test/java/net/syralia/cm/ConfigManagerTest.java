package net.syralia.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.syralia.cm.main.Plugin;
import net.syralia.cm.operation.DeviceDisconnector;
import net.syralia.cm.operation.OperationStrategy;
import net.syralia.cm.operation.StateMachine;
import net.syralia.dp.Launcher;
import net.syralia.dp.api.CFG;
import net.syralia.dp.api.Context;
import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.edpapi.CFGSessionMessage;
import net.syralia.ispmgr.ISPManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigManagerTest {
  /**
   * ISP data in properties form. dev-17 maps to the home profile and initial names setup. dev-5
   * maps to a profile whose ISP has no isp.*.type key, and dev-6 to one whose sequence holds x.
   * dev-1 and dev-2 have no device key.
   */
  private static final String DATA = "isp.acme.type=2\n"
    + "profile.setup.isp=acme\nprofile.setup.login=setup\n"
    + "profile.setup.password=setup\nprofile.setup.address=0.0.0.0\n"
    + "profile.setup.dns=10.1.1.1 10.1.1.2\nprofile.setup.numbers=5550100\n"
    + "profile.home.isp=acme\nprofile.home.login=joe\n"
    + "profile.home.password=secret\nprofile.home.address=0.0.0.0\n"
    + "profile.home.dns=10.1.1.1\nprofile.home.numbers=5551234:1,2 5559876:1\n"
    + "profile.home.call-waiting=*70\nprofile.home.pbx=9 /\n"
    + "profile.home.country=US\nprofile.home.dialtone-detection-disabled=true\n"
    + "profile.home.external-dial=false\ninitial=setup\ndevice.dev-17=home\n"
    + "profile.lost.isp=nowhere\nprofile.lost.numbers=5550001\n"
    + "device.dev-5=lost\nprofile.typo.numbers=5550002:1,x\n"
    + "device.dev-6=typo\n";
  /**
   * A managed image whose one modem-ppp line the update is expected to replace.
   */
  private static final String IMAGE = "server-managed-profiles=true\n"
    + "ethernet name=lan dhcp=true\nmodem-ppp name=old primary=5550000\n";
  /**
   * The image expected for dev-17: the old modem-ppp line is gone and the setup and home profiles
   * follow the ethernet line. Keys absent from DATA, such as setup's country, are left out, and
   * absent booleans are written false. Numbers split as number:sequence, so 5551234:1,2 gives
   * primary=5551234 primary-sequence=1,2.
   */
  private static final String UPDATED = "server-managed-profiles=true\n"
    + "ethernet name=lan dhcp=true\n"
    + "modem-ppp name=setup isp-type=2 login=setup password=setup"
    + " address=0.0.0.0 primary-dns=10.1.1.1 secondary-dns=10.1.1.2"
    + " dialtone-detection-disabled=false external-dial=false primary=5550100\n"
    + "modem-ppp name=home isp-type=2 login=joe password=secret"
    + " address=0.0.0.0 primary-dns=10.1.1.1 country=US"
    + " dialtone-detection-disabled=true external-dial=false call-waiting=*70"
    + " pbx=9, primary=5551234 primary-sequence=1,2 secondary=5559876"
    + " secondary-sequence=1\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private ServerInfo si = ServerInfo.getInstance();
  private ISPManager ispMgr;
  /**
   * Maps each session to its image file, so a test can read the file back after the plug-in wrote
   * it.
   */
  private Map files = new HashMap();
  private ObjectName name;
  private MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
  /**
   * The real streams, kept so shutdown can restore them after capture.
   */
  private PrintStream stdout = System.out;
  private PrintStream stderr = System.err;
  private ByteArrayOutputStream out = new ByteArrayOutputStream();
  private ByteArrayOutputStream err = new ByteArrayOutputStream();

  @Before
  public void start() throws Exception {
    Properties data = new Properties();
    data.load(new StringReader(DATA));
    ispMgr = new ISPManager(data);
    // ServerInfo is a singleton, so this replaces the previous test's manager.
    si.registerExtension("ISPManager", ispMgr);
    // Capture starts before the plug-in does, so out and err hold only this test's output.
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    new Plugin("ConfigManager");
    name = new ObjectName("net.syralia.dp:type=Plugin,name=ConfigManager");
  }

  @After
  public void shutdown() throws Exception {
    System.setOut(stdout);
    System.setErr(stderr);
    // startAndShutdown and the launcher test have already shut the plug-in down, and invoking an
    // unregistered MBean would throw. Leaving it registered would make the next test's plug-in
    // fail to register under the same name.
    if (mbs.isRegistered(name)) {
      mbs.invoke(name, "shutdown", new Object[0], new String[0]);
    }
  }

  @Test
  public void startAndShutdown() throws Exception {
    assertTrue(si.getExtension("ConfigManager") instanceof ConfigManager);
    assertEquals("ConfigManager", si.getMappedApplication("config-update"));
    assertTrue(si.getServer("ConfigManager").getNewConnectionStrategy()
      instanceof OperationStrategy);
    // Calls the @After method directly; @After then finds the MBean unregistered and skips it.
    shutdown();
    assertNull(si.getExtension("ConfigManager"));
    assertNull(si.getMappedApplication("config-update"));
    assertFalse(mbs.isRegistered(name));
  }

  @Test
  public void currentDeviceIsOnlyChecked() throws Exception {
    // With the initial update cleared and no device key, dev-1 needs no update, so the plug-in
    // only reads the image and ends the session without writing.
    ispMgr.resetInitialDialingProfileUpdate("dev-1");
    Session session = connect("dev-1", IMAGE);
    assertEquals("dev-1: Checking configuration...\n", out.toString());
    assertTrue(session.isDone());
    assertEquals(IMAGE, image(session));
  }

  @Test
  public void updateDecision() throws Exception {
    ConfigManager mgr = (ConfigManager)si.getExtension("ConfigManager");
    ispMgr.resetInitialDialingProfileUpdate("dev-17");
    ispMgr.resetInitialDialingProfileUpdate("dev-1");
    // dev-17 still needs an update after the reset because DATA maps it to a profile. dev-1 then
    // needs none, and dev-2, never reset, still does.
    assertTrue(mgr.needsUpdate(session("dev-17", IMAGE)));
    assertFalse(mgr.needsUpdate(session("dev-1", IMAGE)));
    assertTrue(mgr.needsUpdate(session("dev-2", IMAGE)));
  }

  @Test
  public void unknownIspIsLoggedAndProfileWrittenWithoutType() throws Exception {
    // The lost profile's ISP, nowhere, has no type in DATA. The plug-in logs it and writes the
    // profile without isp-type, login or the other absent keys.
    Session session = connect("dev-5", IMAGE);
    assertTrue(err.toString().contains("Unknown ISP: nowhere"));
    assertTrue(image(session).contains("\nmodem-ppp name=lost "
      + "dialtone-detection-disabled=false external-dial=false primary=5550001\n"));
  }

  @Test
  public void updateEndToEndThroughLauncher() throws Exception {
    // The launcher starts its own plug-in under the same MBean name and registers its own
    // ISPManager, so the test's plug-in must be gone first.
    mbs.invoke(name, "shutdown", new Object[0], new String[0]);
    File data = write("isp.properties", DATA);
    File image = write("dev-17.img", IMAGE);
    // Passed twice, this device reuses one launcher Session: the first connection updates the
    // image, and the second reads the updated image and only checks it.
    String device = "dev-17=" + image;
    Launcher.main(new String[] {data.getPath(), device, device});
    assertEquals("dev-17: Checking configuration...\n"
      + "dev-17: Updating configuration...\ndev-17: session ended\n"
      + "dev-17: Checking configuration...\ndev-17: session ended\n",
      out.toString());
    assertEquals(UPDATED, new String(Files.readAllBytes(image.toPath())));
    // The launcher's ISPManager, not ispMgr, holds the flags of this run.
    ISPManager launched = (ISPManager)si.getExtension("ISPManager");
    assertFalse(launched.hasUpdatedDialingProfiles("dev-17"));
    assertFalse(launched.needsInitialDialingProfileUpdate("dev-17"));
  }

  @Test
  public void abortedReadKeepsFlags() throws Exception {
    // A null image leaves the file uncreated, so the device's read fails and the machine stops at
    // DeviceDisconnector without clearing either flag.
    Session session = session("dev-17", null);
    serve(session);
    StateMachine machine = (StateMachine)session.getProperty("cm_state_machine");
    assertTrue(machine.getState() instanceof DeviceDisconnector);
    assertTrue(ispMgr.hasUpdatedDialingProfiles("dev-17"));
    assertTrue(ispMgr.needsInitialDialingProfileUpdate("dev-17"));
  }

  @Test
  public void imageWithoutFlagAbortsAndWritesNothing() throws Exception {
    // Config.readImage rejects an image whose first line is not the flag line, so nothing is
    // written back.
    String noFlag = "ethernet name=lan dhcp=true\n";
    Session session = connect("dev-17", noFlag);
    assertTrue(err.toString().contains("Failed to build config image"));
    StateMachine machine = (StateMachine)session.getProperty("cm_state_machine");
    assertTrue(machine.getState() instanceof DeviceDisconnector);
    assertEquals(noFlag, image(session));
    assertTrue(ispMgr.needsInitialDialingProfileUpdate("dev-17"));
  }

  @Test
  public void failedIspUpdateWritesNothingAndKeepsFlags() throws Exception {
    // The typo profile's numbers hold x in the sequence; the update fails before any write,
    // keeping the image and both flags.
    Session session = connect("dev-6", IMAGE);
    assertTrue(err.toString().contains("Failed to update ISP information"));
    assertEquals(IMAGE, image(session));
    assertTrue(ispMgr.hasUpdatedDialingProfiles("dev-6"));
    assertTrue(ispMgr.needsInitialDialingProfileUpdate("dev-6"));
  }

  @Test
  public void unmanagedProfilesAreWrittenBackUnchanged() throws Exception {
    // replace hits both lines ending in =true, so dhcp turns false too. The image still comes back
    // byte for byte, and the initial-update flag is still cleared.
    String unmanaged = IMAGE.replace("=true\n", "=false\n");
    Session session = connect("dev-17", unmanaged);
    assertTrue(session.isDone());
    assertEquals(unmanaged, image(session));
    assertFalse(ispMgr.needsInitialDialingProfileUpdate("dev-17"));
  }

  @Test
  public void loaderTellsListenersOfTheirSessionByStatus() throws Exception {
    Session session = session("dev-1", IMAGE);
    final StringBuffer told = new StringBuffer();
    ConfigLoader loader = new ConfigLoader(session);
    // ConfigWriteListener is an inner class, so it needs a ConfigManager instance to be built.
    loader.addListener(new ConfigManager().new ConfigWriteListener(session) {
      public void complete() {
        told.append("complete ");
      }

      public void aborted() {
        told.append("aborted ");
      }
    });
    // 0 gives complete; 11, 13 and 14 give aborted; 1 (PENDING) and 12 tell nothing. That makes
    // four calls for six codes.
    int[] codes = {0, 11, 13, 14, 1, 12};
    for (int i = 0; i < codes.length; i++) {
      loader.messageReceived(new CFGSessionMessage(session, codes[i]));
    }
    // Same status 0 but for another session, so the listener must ignore it.
    loader.messageReceived(new CFGSessionMessage(session("dev-1", IMAGE), 0));
    assertEquals("complete aborted aborted aborted ", told.toString());
  }

  @Test
  public void twoSessionsWaitAtOnce() throws Exception {
    Session first = session("dev-1", IMAGE);
    Session second = session("dev-17", IMAGE);
    Server server = si.getServer(si.getMappedApplication("config-update"));
    // Running the strategy directly skips serve's answerPending, so both sessions wait on their
    // queued reads.
    server.getNewConnectionStrategy().execute(new Context(first));
    server.getNewConnectionStrategy().execute(new Context(second));
    ((CFG)second.getConnector("connector_cfg")).answerPending();
    // Answering second's transfers ends only second, so each session keeps its own state.
    assertTrue(second.isDone());
    assertFalse(first.isDone());
    ConfigManager mgr = (ConfigManager)si.getExtension("ConfigManager");
    assertTrue(mgr.wereDialingProfilesUpdated(second));
    ((CFG)first.getConnector("connector_cfg")).answerPending();
    assertTrue(first.isDone());
    assertEquals(UPDATED, image(second));
  }

  /**
   * Builds and serves one session, so the device's answers run before this returns.
   */
  private Session connect(String deviceId, String image) throws Exception {
    Session session = session(deviceId, image);
    serve(session);
    return session;
  }

  /** Routes the connection by its mapped path, as the host does. */
  private void serve(Session session) {
    si.getServer(si.getMappedApplication("config-update")).serve(session);
  }

  /** A device whose image holds the text, or is missing for null. */
  private Session session(String deviceId, String image) throws Exception {
    // The nanoTime suffix keeps file names unique, since TemporaryFolder.newFile throws when the
    // file exists and a test may make two sessions for one device.
    String fileName = deviceId + "-" + System.nanoTime();
    File file = (image == null)
      ? new File(folder.getRoot(), fileName) : write(fileName, image);
    Session session = new Session(deviceId, file);
    files.put(session, file);
    return session;
  }

  private File write(String fileName, String text) throws Exception {
    File file = folder.newFile(fileName);
    Files.write(file.toPath(), text.getBytes());
    return file;
  }

  private String image(Session session) throws Exception {
    // Reads what the device's file now holds, after any write the plug-in made.
    return new String(Files.readAllBytes(((File)files.get(session)).toPath()));
  }
}
