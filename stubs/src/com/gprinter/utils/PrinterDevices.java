/*
 * Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves.
 * The printer is a device: this plain stand-in keeps only what Q5 calls, written from its callers,
 * under the decompiled names the callers use, and keeps what it was sent so that a run can see it.
 */
package com.gprinter.utils;

import android.content.Context;

/** A printer to connect to, built by {@link Build}. */
public class PrinterDevices {
    private Context context;
    private d_2 connMethod;
    private String macAddress;
    private MembershipLevel command;
    private b_2 callbackListener;

    public Context getContext() {
        return context;
    }

    public d_2 getConnMethod() {
        return connMethod;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public MembershipLevel getCommand() {
        return command;
    }

    public b_2 getCallbackListener() {
        return callbackListener;
    }

    @Override
    public String toString() {
        return "PrinterDevices{" + connMethod + " " + macAddress + " " + command + "}";
    }

    public static class Build {
        private final PrinterDevices devices = new PrinterDevices();

        /** setContext */
        public Build u(Context context) {
            devices.context = context;
            return this;
        }

        /** setConnMethod */
        public Build t(d_2 connMethod) {
            devices.connMethod = connMethod;
            return this;
        }

        /** setMacAddress */
        public Build v(String macAddress) {
            devices.macAddress = macAddress;
            return this;
        }

        /** setCommand */
        public Build s(MembershipLevel command) {
            devices.command = command;
            return this;
        }

        /** setCallbackListener */
        public Build r(b_2 listener) {
            devices.callbackListener = listener;
            return this;
        }

        public PrinterDevices build() {
            return devices;
        }
    }
}
