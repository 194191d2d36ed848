/* Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves: only what Q5 calls. */
package com.gprinter.utils;

import app.config.PortConfig;

public interface MembershipLastState {
    void onConnecting();

    void onConnected();

    void onConnectFailed();

    void onDisconnected();

    void onReceive(byte[] data);

    void onPrinterReady(PortConfig config);
}
