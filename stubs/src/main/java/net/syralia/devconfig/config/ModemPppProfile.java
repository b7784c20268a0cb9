/* Replacement for the device configuration library: only what the plug-in calls. */
package net.syralia.devconfig.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.syralia.util.net.IPAddress;

/**
 * A modem PPP profile. One that is made here is written as "modem-ppp"
 * and field=value for each field that is set, in FIELDS order.
 */
public class ModemPppProfile extends NetworkProfile {
  private static final String[] FIELDS = {
    "name", "isp-type", "login", "password", "address", "primary-dns",
    "secondary-dns", "country", "dialtone-detection-disabled",
    "external-dial", "call-waiting", "pbx", "primary", "primary-sequence",
    "secondary", "secondary-sequence"
  };

  private Map fields = new HashMap();

  public ModemPppProfile() {
  }

  ModemPppProfile(String line) {
    super(line);
  }

  public void setName(String name) { set("name", name); }
  public void setIspType(int type) { set("isp-type", Integer.valueOf(type)); }
  public void setLoginName(String login) { set("login", login); }
  public void setLoginPassword(String password) { set("password", password); }
  public void setAddress(IPAddress address) { set("address", address); }
  public void setPrimaryDns(IPAddress dns) { set("primary-dns", dns); }
  public void setSecondaryDns(IPAddress dns) { set("secondary-dns", dns); }
  public void setModemCountryCode(String code) { set("country", code); }
  public void setCallWaitingPrefix(String prefix) { set("call-waiting", prefix); }
  public void setPrimaryNumber(String number) { set("primary", number); }
  public void setSecondaryNumber(String number) { set("secondary", number); }

  public void setDialtoneDetectionDisabled(boolean disabled) {
    set("dialtone-detection-disabled", Boolean.valueOf(disabled));
  }

  public void setExternalDial(boolean external) {
    set("external-dial", Boolean.valueOf(external));
  }

  public void clearPbxPrefixSequence() {
    fields.remove("pbx");
  }

  public void addToPbxPrefixSequence(String item) { add("pbx", item); }
  public void addToPrimaryDialingSequence(Byte item) { add("primary-sequence", item); }
  public void addToSecondaryDialingSequence(Byte item) { add("secondary-sequence", item); }

  public String toString() {
    if (super.toString() != null) {
      return super.toString();
    }
    StringBuffer line = new StringBuffer("modem-ppp");
    for (int i = 0; i < FIELDS.length; i++) {
      Object value = fields.get(FIELDS[i]);
      if (value instanceof List) {
        value = join((List)value);
      }
      if (value != null) {
        line.append(' ').append(FIELDS[i]).append('=').append(value);
      }
    }
    return line.toString();
  }

  private void set(String field, Object value) {
    if (value == null) {
      fields.remove(field);
    } else {
      fields.put(field, value);
    }
  }

  private void add(String field, Object item) {
    List sequence = (List)fields.get(field);
    if (sequence == null) {
      sequence = new ArrayList();
      fields.put(field, sequence);
    }
    sequence.add(item);
  }

  private static String join(List sequence) {
    StringBuffer joined = new StringBuffer();
    for (Iterator i = sequence.iterator(); i.hasNext();) {
      joined.append(i.next());
      if (i.hasNext()) {
        joined.append(',');
      }
    }
    return joined.toString();
  }
}
