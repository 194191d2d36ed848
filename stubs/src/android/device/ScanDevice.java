/*
 * Stand-in for a PDA vendor's scan service (android.device.ScanDevice, from the device's platform SDK,
 * which no registry serves). A device part: this plain stand-in opens and closes nothing.
 */
package android.device;

public class ScanDevice {

    private boolean open = true;

    public void closeScan() {
        open = false;
    }
}
