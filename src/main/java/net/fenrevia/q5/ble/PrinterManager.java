/*
 * Keeps the one open printer PortManager in a static field. connect queues its work on the
 * PrintExecutor thread, behind earlier print tasks. close and getPortManager act at once on the
 * caller's thread, so a connect still queued can open a port after close. getPortManager is null
 * until a connect succeeds.
 */
package net.fenrevia.q5.ble;

import com.gprinter.utils.PortManager;
import com.gprinter.utils.PrinterDevices;

/**
 * 打印机连接管理：连接一台打印机，持有它的端口，关闭连接。
 */
public class PrinterManager {
    private static PrinterManager instance;
    private static PortManager portManager;

    private PrinterManager() {
    }

    public static synchronized PrinterManager getInstance() {
        if (instance == null) {
            instance = new PrinterManager();
        }
        return instance;
    }

    /**
     * 在打印线程中连接打印机，先关闭已有连接。
     */
    public static void connect(final PrinterDevices devices) {
        PrintExecutor.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                if (portManager != null) {
                    portManager.closePort();
                }
                PortManager port = new PortManager(devices);
                // A failed open leaves no port stored, even though the previous one was already
                // closed above.
                portManager = port.openPort() ? port : null;
            }
        });
    }

    public static PortManager getPortManager() {
        return portManager;
    }

    public static void close() {
        if (portManager != null) {
            portManager.closePort();
            portManager = null;
        }
    }
}
