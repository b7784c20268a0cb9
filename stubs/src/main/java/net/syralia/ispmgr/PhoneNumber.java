/* Replacement for the ISP Manager: only what the plug-in calls, and loading its data. */
package net.syralia.ispmgr;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** A phone number and its dialing sequence. */
public class PhoneNumber {
  private String number;
  private List dialingSequence = new ArrayList();

  /** Reads "number" or "number:byte,byte...". */
  public PhoneNumber(String written) {
    int colon = written.indexOf(':');
    number = (colon < 0) ? written : written.substring(0, colon);
    if (colon >= 0) {
      StringTokenizer st = new StringTokenizer(written.substring(colon + 1), ",");
      while (st.hasMoreTokens()) {
        dialingSequence.add(Byte.valueOf(st.nextToken().trim()));
      }
    }
  }

  public String getNumber() {
    return number;
  }

  public List getDialingSequenceList() {
    return dialingSequence;
  }
}
