/*
 * Stand-in for the Seuic PDA scanner service (android.app.ScansManager, from the device's firmware SDK,
 * which no registry serves). A device part: this plain stand-in keeps the settings it is given and scans nothing.
 */
package android.app;

public class ScansManager {

    private int inputMode;
    private int extras;
    private boolean decodeTipAudio = true;

    /** 0: the result is sent as a broadcast. */
    public void setInputMode(int mode) {
        this.inputMode = mode;
    }

    public void setExtras(int extras) {
        this.extras = extras;
    }

    public void setDecodeTipAudio(boolean enabled) {
        this.decodeTipAudio = enabled;
    }
}
