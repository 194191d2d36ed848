/*
 * Callbacks for a port's connection stages, received bytes and printer readiness, each given that
 * port's PortConfig.
 */
package app.callback;

import app.config.PortConfig;

public interface PortListener {
    void onConnecting(PortConfig config);

    void onConnected(PortConfig config);

    void onConnectFailed(PortConfig config);

    void onDisconnected(PortConfig config);

    void onReceive(PortConfig config, byte[] data);

    void onPrinterReady(PortConfig config);
}
