/*
 * Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves.
 * The printer is a device: this plain stand-in keeps only what Q5 calls, written from its callers,
 * under the decompiled names the callers use, and keeps what it was sent so that a run can see it.
 */
package com.gprinter.utils;

/** The SDK's connection callback (CallbackListener). */
public interface b_2 {
    /** Connecting. */
    void onConnecting();

    /** Connected. */
    void a(PrinterDevices devices);

    /** Data received from the printer. */
    void g(byte[] data);

    /** Connection failed. */
    void h();

    /** Disconnected. */
    void c();

    /** Connection lost. */
    void f();
}
