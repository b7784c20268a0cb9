/*
 * Thin wrapper over a device display interface that StateMachine uses to show messages; display
 * failures reach the caller as exceptions.
 */
package net.syralia.cm.operation;

import net.syralia.dp.ddi.DDIMenu;
import net.syralia.dp.ddi.DeviceDI;

public class Displayer {
  private DeviceDI ddi;

  public Displayer(DeviceDI ddi) {
    this.ddi = ddi;
  }

  public void display(String message) throws Exception {
    ddi.displayMessage(message);
  }

  public DDIMenu createMenu() {
    return ddi.createMenu();
  }
}
