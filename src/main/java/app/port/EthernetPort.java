/*
 * Printer link over a TCP socket to the host and port taken from a PortConfig. open connects with
 * a 10 second timeout, reports connecting and connected, and settles the printer language, either
 * the configured one or the first to answer a probe in the order ESC, CPCL, TSC, ZPL. Only then
 * does it start two threads: IoReader copies each incoming chunk into receiveBuffer under lock and
 * forwards it to listeners, and PingReader pings the host every second and closes the port when
 * the ping shows total loss. probeLanguage reads replies by polling the stream before IoReader
 * exists and from receiveBuffer after. close stops both threads and releases the streams and
 * socket, and either thread may call it when it sees the link drop.
 */
package app.port;

import android.os.SystemClock;

import app.config.PortConfig;

import com.gprinter.utils.AdapterPickCallback;
import com.gprinter.utils.LogUtils;
import com.gprinter.utils.MembershipLevel;
import com.gprinter.utils.PrinterStatusParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class EthernetPort extends BasePort {
    private static final String TAG = "";
    private Socket socket;
    private String host;
    private int port;

    /**
     * Byte count of IoReader's last read; -1 means the peer closed the stream.
     */
    int readCount = 0;
    private boolean connected;
    /**
     * 打印机指令语言(描述语言)
     */
    private MembershipLevel language = null;
    private PingReader pingReader = null;
    private IoReader ioReader = null;
    /**
     * IoReader reuses this buffer for every read, so each chunk is copied out before it is
     * buffered or passed on.
     */
    private final byte[] readBuffer = new byte[128];
    /**
     * Guards receiveBuffer; probeLanguage waits on it and IoReader notifies it.
     */
    private final Object lock = new Object();
    /**
     * Holds bytes from IoReader; probeLanguage resets it before each probe and takes its whole
     * content as the reply.
     */
    ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    private InetAddress address;
    private SocketAddress socketAddress;
    private PortConfig config;
    /**
     * config is the working copy that close nulls; portConfig keeps the constructor argument so
     * open can restore config on a reopen.
     */
    private final PortConfig portConfig;

    public EthernetPort(PortConfig config) {
        this.portConfig = config;
        // With a null config only portConfig is set, leaving host, port, listener and language at
        // their defaults.
        if (null != config) {
            this.config = config;
            this.host = config.getIp();
            this.port = config.getPort();
            this.statusListener = config.getStatusListener();
            this.language = config.getLanguage();
        }
    }

    @Override
    public boolean open() {
        try {
            // Restores config, which an earlier close set to null, so events are reported again
            // after a reopen.
            config = portConfig;
            notifyConnecting(config);
            socket = new Socket();
            address = Inet4Address.getByName(host);
            socketAddress = new InetSocketAddress(address, port);
            // Blocks for up to 10000 ms; a timeout arrives as an IOException and ends in
            // notifyConnectFailed.
            socket.connect(socketAddress, 10000);
            LogUtils.log(TAG, "Socket conn success...");
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            notifyConnected(config);
            // Language is settled while ioReader is still null, so probeLanguage polls the socket
            // itself. After a close, language is null, so a reopened port always runs detection.
            if (null == language) {
                detectLanguage();
            } else {
                applyLanguage(language);
            }
            ioReader = new IoReader();
            ioReader.start();
            pingReader = new PingReader();
            pingReader.start();
            return true;
        } catch (UnknownHostException e) {
            LogUtils.log(TAG, "Socket conn fail:" + e.getMessage());
        } catch (IOException e) {
            LogUtils.log(TAG, "Socket conn fail:" + e.getMessage());
            e.printStackTrace();
        }
        notifyConnectFailed(config);
        return false;
    }

    @Override
    public boolean write(Vector<Byte> vector) throws IOException {
        try {
            // A closed port or an empty vector returns false without writing, but the finally
            // block still clears the vector, so the caller's data is used up either way.
            if (socket == null || outputStream == null || vector.size() <= 0) {
                return false;
            }
            byte[] command = AdapterPickCallback.toBytes(vector);
            outputStream.write(command, 0, vector.size());
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.log(TAG, "EthernetPort.class writeDataImmediately method error!" + e.getMessage());
            // On a failed write, listeners hear of the disconnect and the port is closed, and the
            // exception still reaches the caller.
            notifyDisconnected(config);
            close();
            throw e;
        } finally {
            vector.clear();
        }
        return true;
    }

    @Override
    public synchronized boolean close() {
        try {
            // Nulling config first makes the notify calls that the reader threads make after this
            // point return early; nulling language makes the next open detect again.
            config = null;
            language = null;
            if (pingReader != null) {
                // cancel stops the loop at its next check, and interrupt wakes a thread that is
                // sleeping.
                pingReader.cancel();
                if (!pingReader.isInterrupted()) {
                    pingReader.interrupt();
                }
                pingReader = null;
            }
            if (ioReader != null) {
                ioReader.cancel();
                if (!ioReader.isInterrupted()) {
                    ioReader.interrupt();
                }
                ioReader = null;
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }

            // Closing a ByteArrayOutputStream has no effect, so the buffer stays usable after a
            // reopen.
            if (receiveBuffer != null) {
                receiveBuffer.close();
            }

            if (socket != null) {
                socket.close();
                socket = null;
            }
            return true;
        } catch (IOException e) {
            LogUtils.log(TAG, "Close port error!" + e.getMessage());
        }
        return false;
    }

    /**
     * Probes run in the fixed order ESC, CPCL, TSC, ZPL, and the first result other than -1 is
     * applied. Each probe can wait up to 2000 ms, so a silent printer delays open by about 8
     * seconds before the IOException makes it fail.
     */
    private void detectLanguage() throws IOException {
        if (probeLanguage(MembershipLevel.ESC) == -1) {
            if (probeLanguage(MembershipLevel.CPCL) == -1) {
                if (probeLanguage(MembershipLevel.TSC) == -1) {
                    if (probeLanguage(MembershipLevel.ZPL) != -1) {
                        applyLanguage(MembershipLevel.ZPL);
                    } else {
                        throw new IOException("Printer answers no language probe");
                    }
                } else {
                    applyLanguage(MembershipLevel.TSC);
                }
            } else {
                applyLanguage(MembershipLevel.CPCL);
            }
        } else {
            applyLanguage(MembershipLevel.ESC);
        }
    }

    /**
     * config must be non-null here; the language is stored on both the port and config before
     * printer-ready is reported.
     */
    private void applyLanguage(MembershipLevel language) {
        this.language = language;
        config.setLanguage(language);
        this.notifyPrinterReady(config);
    }

    /**
     * auto probe the printer communicate language
     *
     * @param language: the desc language
     * @return -1 if failed, otherwise pares status code val.
     */
    public int probeLanguage(MembershipLevel language) throws IOException {
        // A null language returns -1 without I/O; otherwise the socket's input stream must already
        // exist.
        if (null == language) {
            return -1;
        }
        if (inputStream == null) {
            throw new IOException("Please connect Printer first...");
        }

        // Drops stale bytes so that only the reply to this probe is parsed.
        synchronized (lock) {
            if (receiveBuffer.size() > 0) {
                receiveBuffer.reset();
            }
        }

        byte[] query = new byte[0];
        // Each language sends its own status query through writeBytes, and a write failure
        // propagates as IOException.
        switch (language) {
            case ESC:
                query = new byte[]{};
                writeBytes(query);
                break;
            case TSC:
                query = new byte[]{};
                writeBytes(query);
                break;
            case CPCL:
                query = new byte[]{};
                writeBytes(query);
                break;
            case ZPL:
                query = "".getBytes();
                writeBytes(query);
                break;
            default:
                break;
        }
        // 使用有状态查询
        int readByteCount = 0;
        byte[] response = null;
        long currentTimeMillis = SystemClock.elapsedRealtime();
        // The reply is waited for up to 2000 ms from now.
        long timeOut = currentTimeMillis + 2000;
        // Without IoReader, the socket is polled every 100 ms; the array is sized from the first
        // available() count, and the first read that returns bytes ends the loop. For example, 5
        // bytes pending at 300 ms give a 5-byte response.
        if (ioReader == null) {
            do {
                if (inputStream.available() > 0) {
                    if (null == response) {
                        response = new byte[inputStream.available()];
                    }
                    readByteCount = inputStream.read(response);
                }
                if (readByteCount > 0) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } while (timeOut > SystemClock.elapsedRealtime());
        }
        // 使用IoReader接收数据
        else {
            synchronized (lock) {
                // For ZPL the wait always runs the full 2000 ms so that a reply in several parts
                // can build up; other languages stop once any byte is buffered.
                if (language == MembershipLevel.ZPL) {
                    while (timeOut > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException e) {
                            LogUtils.log(TAG, "getPrinterStatus InterruptedException:" + e.getMessage());
                        }
                    }
                } else {
                    while (receiveBuffer.size() == 0 && timeOut > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException e) {
                            LogUtils.log(TAG, "getPrinterStatus wait InterruptedException:" + e.getMessage());
                        }
                    }
                }
                // Everything buffered so far counts as the reply.
                if (receiveBuffer != null && receiveBuffer.size() > 0) {
                    readByteCount = receiveBuffer.size();
                    response = receiveBuffer.toByteArray();
                }
            }
        }

        // Here -1 means nothing was received in time; otherwise the parser's value is returned as
        // it is.
        if (readByteCount > 0) {
            return PrinterStatusParser.parse(response, language);
        }
        return -1;
    }

    /**
     * 写出二进制数据
     *
     * @return boolean
     */
    public boolean writeBytes(byte[] cmd) throws IOException {
        // Null or empty input returns false. On failure this method reports the disconnect and
        // rethrows, but unlike write it does not close the port.
        try {
            if (socket == null || outputStream == null || cmd == null || cmd.length <= 0) {
                return false;
            }
            outputStream.write(cmd, 0, cmd.length);
            outputStream.flush();
        } catch (IOException e) {
            LogUtils.log(TAG, "EthernetPort.class writeDataImmediately method error!" + e.getMessage());
            notifyDisconnected(this.config);
            throw e;
        }
        return true;
    }

    /**
     * Reader thread started by open after language detection. It blocks on read, feeds
     * receiveBuffer and the listeners, and ends when cancelled or when the stream ends or fails,
     * closing the port on its way out.
     */
    class IoReader extends Thread {
        private boolean running = true;

        public IoReader() {
        }

        public void cancel() {
            this.running = false;
        }

        @Override
        public void run() {
            try {
                while (this.running) {
                    LogUtils.log(TAG, "IoReader thread run...");
                    // Each read takes at most 128 bytes, so a 300-byte reply arrives in at least
                    // three chunks, for example 128, 128 and 44.
                    readCount = inputStream.read(readBuffer);
                    if (readCount > 0) {
                        LogUtils.log(TAG, "rend " + readCount + " bytes");
                        synchronized (lock) {
                            //回调方法
                            byte[] bytes = AdapterPickCallback.subArray(readBuffer, 0, readCount);
                            receiveBuffer.write(bytes);
                            // Wakes a probeLanguage caller waiting on lock; that caller resumes
                            // only after this block exits, after the 10 ms sleep and the listener
                            // hand-off.
                            lock.notifyAll();
                            Thread.sleep(10);
                            notifyDataReceived(config,bytes);
                        }
                    } else if (readCount == -1) {
                        connected = false;
                        notifyDisconnected(config);
                        close();
                    }
                }
            } catch (Exception e) {
                LogUtils.log(TAG, "socket Disconnect:" + e.getMessage());
                e.printStackTrace();
            } finally {
                // This runs on every exit, including the exception a blocked read throws once
                // close shuts the socket.
                notifyDisconnected(config);
                close();
            }
        }
    }

    /**
     * Checks the link beside IoReader: once a second it runs the system ping against host with two
     * packets and a two-second deadline, and it closes the port when the output contains "100%" or
     * is empty.
     */
    class PingReader extends Thread {
        Process process;
        private boolean running = true;

        public PingReader() {
        }

        public void cancel() {
            this.running = false;
        }

        @Override
        public void run() {
            while (this.running) {
                try {
                    Thread.sleep(1000);
                    LogUtils.log(TAG, "PingReader thread run...");
                    // host is passed as a single argument so it cannot add options to the command
                    process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "2", "-w", "2", String.valueOf(host)});
                    InputStream is = process.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer sbuBuffer = new StringBuffer();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sbuBuffer.append(line);
                    }
                    // 关闭流
                    is.close();
                    br.close();
                    String info = sbuBuffer.toString();
                    if (info.contains("100%") || "".equals(info)) {
                        notifyDisconnected(config);
                        close();
                    }
                } catch (Exception e) {
                    LogUtils.log(TAG, "PingReader error!" + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // The ping process is destroyed after every round, even after an exception, so
                    // no child process outlives its iteration.
                    if (null != process) {
                        process.destroy();
                    }
                }
            }
        }
    }
}
