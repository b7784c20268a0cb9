/* Stand-in for the device protocol server: only what the plug-in calls. */
package net.syralia.dp.api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.edpapi.CFGSessionMessage;
import net.syralia.dp.edpapi.ConfigMessageListener;

/**
 * The device's configuration transfer. The device's file system is one
 * image file. Requests only ask the device; it answers them later.
 */
public class CFG {
  /** The status of a transfer that is not yet answered. */
  public static final int PENDING = 1;
  private static final Object READ = new Object();

  private Session session;
  private File file;
  private List pending = new ArrayList();
  private List listeners = new ArrayList();
  private int status = PENDING;
  private byte[] image;

  public CFG(Session session, File file) {
    this.session = session;
    this.file = file;
  }

  public void addListener(ConfigMessageListener listener) {
    listeners.add(listener);
  }

  public void readFileSystem() {
    status = PENDING;
    pending.add(READ);
  }

  public void writeFileSystem(byte[] image) {
    status = PENDING;
    pending.add(image);
  }

  public int getStatus() {
    return status;
  }

  public byte[] getImage() {
    return image;
  }

  /** Host side: the device answers the pending transfers in order, and those they lead to. */
  public void answerPending() {
    while (!pending.isEmpty()) {
      Object request = pending.remove(0);
      try {
        if (request == READ) {
          image = Files.readAllBytes(file.toPath());
        } else {
          Files.write(file.toPath(), (byte[])request);
          image = (byte[])request;
        }
        status = 0;
      } catch (IOException e) {
        image = null;
        status = (request == READ) ? 11 : 13;
      }
      CFGSessionMessage msg = new CFGSessionMessage(session, status);
      for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();) {
        ((ConfigMessageListener)i.next()).messageReceived(msg);
      }
    }
  }
}
