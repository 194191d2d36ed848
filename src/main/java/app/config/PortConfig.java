/*
 * Holds one port's settings: network address and port number, serial device path, baud rate and a
 * MembershipLastState listener, all fixed when the object is built. Only the MembershipLevel
 * language can change afterwards, through setLanguage, and it stays null until set. The getters
 * return the stored values as given, with no checks on ranges or nulls.
 */
package app.config;

import com.gprinter.utils.MembershipLastState;
import com.gprinter.utils.MembershipLevel;

public class PortConfig {
    private final String ip;
    private final int port;
    private final String serialPath;
    private final int baudRate;
    private final MembershipLastState statusListener;
    private MembershipLevel language;

    public PortConfig(String ip, int port, String serialPath, int baudRate, MembershipLastState statusListener) {
        this.ip = ip;
        this.port = port;
        this.serialPath = serialPath;
        this.baudRate = baudRate;
        this.statusListener = statusListener;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getSerialPath() {
        return serialPath;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public MembershipLastState getStatusListener() {
        return statusListener;
    }

    public MembershipLevel getLanguage() {
        return language;
    }

    public void setLanguage(MembershipLevel language) {
        this.language = language;
    }
}
