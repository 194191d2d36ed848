/*
 * Plain holder for a Bluetooth device's name and MAC with getters, setters and a toString printing
 * both. @Keep stops code shrinking from removing it.
 */
package net.fenrevia.q5.ble;

import androidx.annotation.Keep;

@Keep
public class BleDevice {

    public String blename;
    public String blemac;

    public String getBlename() {
        return blename;
    }

    public String getBlemac() {
        return blemac;
    }

    public void setBlemac(String blemac) {
        this.blemac = blemac;
    }

    public void setBlename(String blename) {
        this.blename = blename;
    }

    @Override
    public String toString() {
        return "BleDevice{" +
                "blename='" + blename + '\'' +
                ", blemac='" + blemac + '\'' +
                '}';
    }
}
