/*
 * Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves.
 * The printer is a device: this plain stand-in keeps only what Q5 calls, written from its callers,
 * under the decompiled names the callers use, and keeps what it was sent so that a run can see it.
 */
package com.gprinter.utils;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * The port to one printer. Opening it checks the address with the host's Bluetooth adapter; what is written is
 * kept in {@link #SENT} (one entry per write), in order, for everyone to read.
 */
public class PortManager {
    /** Every write that reached a printer, oldest first. */
    public static final List<Sent> SENT = Collections.synchronizedList(new ArrayList<Sent>());

    public static class Sent {
        public final String macAddress;
        public final byte[] data;

        Sent(String macAddress, byte[] data) {
            this.macAddress = macAddress;
            this.data = data;
        }
    }

    private final PrinterDevices devices;
    private boolean open;

    public PortManager(PrinterDevices devices) {
        this.devices = devices;
    }

    public PrinterDevices getDevices() {
        return devices;
    }

    public boolean getConnectStatus() {
        return open;
    }

    /** openPort: reports to the devices' listener on the main thread. */
    public boolean openPort() {
        final b_2 listener = devices.getCallbackListener();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConnecting();
            }
        });
        String mac = devices.getMacAddress();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        open = mac != null && BluetoothAdapter.checkBluetoothAddress(mac) && adapter != null && adapter.isEnabled();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (open) listener.a(devices);
                else listener.h();
            }
        });
        return open;
    }

    /** writeDataImmediately */
    public boolean i(Vector<Byte> data) throws IOException {
        if (!open) throw new IOException("port not open");
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.size());
        for (Byte b : data) out.write(b);
        SENT.add(new Sent(devices.getMacAddress(), out.toByteArray()));
        return true;
    }

    /** closePort */
    public boolean closePort() {
        if (!open) return false;
        open = false;
        final b_2 listener = devices.getCallbackListener();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.c();
            }
        });
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
