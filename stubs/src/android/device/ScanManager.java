/*
 * Stand-in for the Urovo PDA scanner (android.device.ScanManager, from the device's platform SDK,
 * which no registry serves). A device part: this plain stand-in has no scan engine; it keeps the output mode
 * and hands back no parameters, so callers use their default broadcast action.
 */
package android.device;

public class ScanManager {

    private boolean open;
    private int outputMode;

    public boolean openScanner() {
        open = true;
        return true;
    }

    /** 0: results as broadcasts, 1: into the focused text field. */
    public boolean switchOutputMode(int mode) {
        outputMode = mode;
        return true;
    }

    /** The values of the given parameter ids; without a device, none is set. */
    public String[] getParameterString(int[] ids) {
        return new String[ids.length];
    }
}
