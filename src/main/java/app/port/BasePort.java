/*
 * Base for printer connections: subclasses open, write and close a link through inputStream and
 * outputStream, and report link events through the protected notify methods. Each notify method
 * logs, then hands TaskExecutor a task that calls statusListener first and listener second,
 * skipping whichever is null. Each notify method does nothing when config is null, and
 * notifyDataReceived also does nothing when data is null. The default open, write and close do
 * nothing and return false, so a working port must override them.
 */
package app.port;

import app.callback.PortListener;
import app.config.PortConfig;

import com.gprinter.utils.ByteFormatUtils;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.MembershipLastState;
import com.gprinter.utils.TaskExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public abstract class BasePort {
    String tag = BasePort.class.getSimpleName();
    /**
     * The subclass sets the streams once a link is open; BasePort itself never assigns them.
     */
    protected InputStream inputStream;
    protected OutputStream outputStream;
    /**
     * 状态回调
     */
    protected MembershipLastState statusListener;
    /**
     * This is the second receiver of each event, called after statusListener; it gets the
     * PortConfig with every event, while statusListener gets it only for printer-ready.
     */
    protected PortListener listener;

    public boolean open() {
        return false;
    }

    public boolean write(Vector<Byte> vector)throws IOException {
        return false;
    }
    public synchronized boolean close() {
        return false;

    }


    /**
     * 连接成功消息
     */
    protected void notifyConnected(PortConfig config) {
        // A null config drops the event before logging, so a port that has nulled its config, as
        // both subclasses do in close, sends no more events.
        if (config == null) {
            return;
        }
        LogUtils.log(tag, "" + config.toString());
        // The callbacks run through TaskExecutor rather than on the caller's thread, so they may
        // run after this method returns, using the config passed in at call time.
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onConnected();
                }

                if (listener != null) {
                    listener.onConnected(config);
                }

            }
        });
    }

    /**
     * 连接中消息
     */
    protected void notifyConnecting(PortConfig config) {
        if (config == null) {
            return;
        }
        LogUtils.log(tag, "" + config.toString());
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onConnecting();
                }

                if (listener != null) {
                    listener.onConnecting(config);
                }
            }
        });
    }

    /**
     * 连接断开消息
     */
    protected void notifyDisconnected(PortConfig config) {
        if (config == null) {
            return;
        }
        LogUtils.log(tag, "" + config.toString());
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onDisconnected();
                }

                if (listener != null) {
                    listener.onDisconnected(config);
                }
            }
        });
    }

    /**
     * 连接失败消息
     */
    protected void notifyConnectFailed(PortConfig config) {
        if (config == null) {
            return;
        }
        LogUtils.log(tag, "" + config.toString());
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onConnectFailed();
                }

                if (listener != null) {
                    listener.onConnectFailed(config);
                }
            }
        });
    }

    /**
     * 接收到数据消息
     */
    protected void notifyDataReceived(PortConfig config, final byte[] data) {
        // Both arguments must be non-null; either one being null drops the event before it is
        // logged.
        if (data == null || config == null) {
            return;
        }
        // This logs the received bytes, formatted, instead of the config that the other notify
        // methods log.
        LogUtils.log(tag, "onReceive...接收到数据：" + ByteFormatUtils.format(data));
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onReceive(data);
                }

                if (listener != null) {
                    listener.onReceive(config, data);
                }
            }
        });
    }

    /**
     * 打印机准备完毕消息
     */
    protected void notifyPrinterReady(PortConfig config) {
        if (config == null) {
            return;
        }
        LogUtils.log(tag, "" + config.toString());
        TaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onPrinterReady(config);
                }

                if (listener != null) {
                    listener.onPrinterReady(config);
                }
            }
        });
    }
}
