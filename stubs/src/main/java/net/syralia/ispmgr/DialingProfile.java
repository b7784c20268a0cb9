/* Replacement for the ISP Manager: only what the plug-in calls, and loading its data. */
package net.syralia.ispmgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import net.syralia.util.net.IPAddress;

/** A dialing profile, read from the keys profile.<name>.* of the ISP data. */
public class DialingProfile {
  private String name;
  private Properties data;

  public DialingProfile(String name, Properties data) {
    this.name = name;
    this.data = data;
  }

  public String getName() {
    return name;
  }

  public String getISP() {
    return get("isp");
  }

  public String getLoginName() {
    return get("login");
  }

  public String getLoginPassword() {
    return get("password");
  }

  public IPAddress getIPAddress() {
    String address = get("address");
    return (address == null) ? null : new IPAddress(address);
  }

  public String getModemCountryCode() {
    return get("country");
  }

  public boolean isDialtoneDetectionDisabled() {
    return Boolean.valueOf(get("dialtone-detection-disabled")).booleanValue();
  }

  public boolean isExternalDial() {
    return Boolean.valueOf(get("external-dial")).booleanValue();
  }

  /** The prefix as written, "" when written empty, null when absent. */
  public String getCallWaitingPrefix() {
    return get("call-waiting");
  }

  /** Whitespace-separated tokens, or "". */
  public String getPbxPrefixSequence() {
    String pbx = get("pbx");
    return (pbx == null) ? "" : pbx.trim();
  }

  /** The primary and secondary DNS, null where one is absent. */
  public List getDNS() {
    return pair("dns");
  }

  /** The primary and secondary PhoneNumber, null where one is absent. */
  public List getNumbers() {
    return pair("numbers");
  }

  private String get(String key) {
    return data.getProperty("profile." + name + "." + key);
  }

  /** The first two items of dns or numbers, null where absent. */
  private List pair(String key) {
    ArrayList pair = new ArrayList();
    pair.add(null);
    pair.add(null);
    String value = get(key);
    StringTokenizer st = new StringTokenizer((value == null) ? "" : value);
    for (int i = 0; i < 2 && st.hasMoreTokens(); i++) {
      String item = st.nextToken();
      pair.set(i, key.equals("dns") ? (Object)new IPAddress(item) : new PhoneNumber(item));
    }
    return pair;
  }
}
