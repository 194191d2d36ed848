/*
 * Printer link over a serial device file, opened through SerialPortControl with the configured
 * path and baud rate. open reports connecting and, once the file exists and both streams are
 * present, reports connected, settles the printer language (configured, or probed in the order
 * ESC, CPCL, TSC, ZPL) and starts SerialReader. Outgoing data is split into packets of packetSize
 * with a 10 ms sleep after each, and sending waits while paused is set. SerialReader sets and
 * clears paused from flow-control bytes, buffers each incoming chunk in receiveBuffer under lock
 * and forwards it to listeners. probeLanguage reads replies by polling before the reader exists
 * and from receiveBuffer after.
 */
package app.port;

import android.os.SystemClock;
import android.util.Log;

import app.config.PortConfig;

import com.gprinter.utils.AdapterPickCallback;
import com.gprinter.utils.MembershipLevel;
import com.gprinter.utils.PrinterStatusParser;
import com.gprinter.utils.SerialPortControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class SerialPort extends BasePort {
    private static final String tag2 = "";
    private int readCount = 0;
    private SerialPortControl serialPort;
    /**
     * Chunk size passed to AdapterPickCallback.split by write and writeBytes; each packet sent is
     * followed by a 10 ms sleep.
     */
    private int packetSize = 64;
    /**
     * open sets this true once detection has passed and close sets it false; the send loops stop
     * after the current packet when it is false.
     */
    private boolean connected = false;
    /**
     * SerialReader sets this flag; while it is true, the send loops sleep in 1 second steps
     * instead of sending.
     */
    private boolean paused = false;
    private String portPath;
    private int baudRate;
    /**
     * 打印机指令语言
     */
    private MembershipLevel language = null;
    private byte[] readBuffer = new byte[128];
    private SerialReader reader = null;
    private final Object lock = new Object();
    ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    private PortConfig config = null;
    /**
     * config is the working copy that close nulls; portConfig keeps the constructor argument so
     * open can restore it.
     */
    private final PortConfig portConfig;

    public SerialPort(PortConfig config) {
        this.portConfig = config;
        if (null != config) {
            this.config = config;
            this.portPath = config.getSerialPath();
            this.baudRate = config.getBaudRate();
            this.statusListener = config.getStatusListener();
            this.language = config.getLanguage();
        }
    }

    @Override
    public synchronized boolean open() {
        try {
            // Restores config, which an earlier close set to null.
            config = portConfig;
            notifyConnecting(config);
            File port = new File(portPath);
            // A missing device file, or a missing stream, returns false without
            // notifyConnectFailed, so listeners see only the connecting event.
            if (port.exists()) {
                serialPort = new SerialPortControl(port, baudRate, 0);
                inputStream = serialPort.getInputStream();
                outputStream = serialPort.getOutputStream();
                if (inputStream != null && outputStream != null) {
                    notifyConnected(config);
                    // Detection runs before the reader exists, so probeLanguage polls the input
                    // stream itself.
                    if (null == language) {
                        //支持自动检测
                        this.detectLanguage();
                    } else {
                        applyLanguage(language);
                    }
                    connected = true;
                    reader = new SerialReader();
                    reader.start();
                    return true;
                }
            }
        } catch (IOException e) {
            // A detection failure after notifyConnected also lands here, so listeners can see
            // connected and then connect failed.
            notifyConnectFailed(config);
        } catch (Exception e) {
            notifyConnectFailed(config);
            Log.e(tag2, "OS File error" + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean write(Vector<Byte> vector) throws IOException {
        // The whole vector is converted and split at the start, and this method never clears the
        // vector.
        List<byte[]> packets = AdapterPickCallback.split(AdapterPickCallback.toBytes(vector), packetSize);
        int j = 0;
        try {
            // j advances only after a packet has been written, so a paused round sends nothing and
            // tries the same packet again.
            for (j = 0; j < packets.size(); ) {
                if (paused) {
                    Thread.sleep(1000);
                    Log.e(tag2, "Waiting to send..");
                } else {
                    outputStream.write(packets.get(j), 0, packets.get(j).length);
                    outputStream.flush();
                    ++j;
                    Thread.sleep(10);
                }

                // Checked after every round, so a close from another thread ends the transfer
                // after at most one more packet.
                if (!connected) {
                    Log.e(tag2, "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (j != packets.size()) {
                packets.clear();
                throw e;
            }
        }
        // For example, with 3 packets and connected going false after the second, j is 2 and the
        // result is false.
        if (j != packets.size()) {
            packets.clear();
            return false;
        }
        packets.clear();
        Log.e(tag2, "send success");
        return true;

    }

    /**
     * config must be non-null; the language is stored on the port and on config before
     * printer-ready is reported.
     */
    private void applyLanguage(MembershipLevel language) {
        this.language = language;
        config.setLanguage(language);
        notifyPrinterReady(config);
    }

    /**
     * Probes run in the fixed order ESC, CPCL, TSC, ZPL, each waiting up to 2000 ms, and the first
     * result other than -1 is applied; if none answers, the IOException makes open fail.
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

    @Override
    public synchronized boolean close() {
        try {
            // With config null, each later notify call returns early; with language null, the next
            // open detects again.
            config = null;
            language = null;
            if (reader != null) {
                reader.cancel();
                // cancel ends the loop at its next check, and interrupt wakes the reader if it is
                // in its 10 ms sleep.
                reader.interrupt();
                reader = null;
            }
            if (receiveBuffer != null) {
                receiveBuffer.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (serialPort != null) {
                serialPort.close();
                serialPort = null;
            }
            // Reached only when every close step has succeeded; after an IOException, connected
            // keeps its value.
            connected = false;
            return true;
        } catch (IOException e) {
            Log.e(tag2, "Close the steam or serial port error!", e);
        }
        return false;
    }

    /**
     * auto probe the printer communicate language
     *
     * @param language: the desc language
     * @return -1 if failed, otherwise pares status code val.
     */
    public int probeLanguage(MembershipLevel language) throws IOException {
        // A null language returns -1 without I/O; otherwise both streams must exist.
        if (null == language) {
            return -1;
        }

        if (null == outputStream || inputStream == null) {
            throw new IOException("Please connect the printer first");
        }

        // Drops stale bytes so that only this probe's reply is parsed.
        synchronized (lock) {
            if (receiveBuffer != null && receiveBuffer.size() > 0) {
                receiveBuffer.reset();
            }
        }

        byte[] query = new byte[0];
        // ESC, TSC and CPCL queries go straight to outputStream, while ZPL goes through
        // writeBytes, which is synchronized like open, so the call from open re-enters the same
        // monitor.
        switch (language) {
            case ESC:
                query = new byte[]{};
                outputStream.write(query);
                break;
            case TSC:
                query = new byte[]{};
                outputStream.write(query);
                break;
            case CPCL:
                query = new byte[]{};
                outputStream.write(query);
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
        // Without SerialReader, the stream is polled every 100 ms and the first read that returns
        // bytes ends the loop, with the array sized from the first available() count.
        if (reader == null) {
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
        // 使用SerialReader接收数据
        else {
            synchronized (lock) {
                // For ZPL the wait always runs the full 2000 ms so that a reply in several parts
                // can build up; other languages stop once any byte is buffered.
                if (language == MembershipLevel.ZPL) {
                    while (timeOut > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    while (receiveBuffer.size() == 0 && timeOut > SystemClock.elapsedRealtime()) {
                        try {
                            lock.wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }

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
     * Runs the same packet loop as write on a raw array, but synchronized on the port, so it
     * cannot overlap open, close or another writeBytes.
     */
    public synchronized boolean writeBytes(byte[] bytes) throws IOException {
        int j = 0;
        List<byte[]> packets = AdapterPickCallback.split(bytes, packetSize);
        try {
            for (j = 0; j < packets.size(); ) {
                if (paused) {
                    Thread.sleep(1000);
                    Log.e(tag2, "Waiting to send..");
                } else {
                    outputStream.write(packets.get(j), 0, packets.get(j).length);
                    outputStream.flush();
                    ++j;
                    Thread.sleep(10);
                }

                if (!connected) {
                    Log.e(tag2, "Interrupt transmission");
                    break;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            if (j != packets.size()) {
                packets.clear();
                throw e;
            }
        }
        if (j != packets.size()) {
            packets.clear();
            return false;
        }
        packets.clear();
        Log.e(tag2, "send success");
        return true;
    }

    /**
     * Reader started by open. It blocks on the input stream, applies flow control, and ends when
     * cancelled or when a read throws; in that case it reports a disconnect but does not close the
     * port.
     */
    class SerialReader extends Thread {
        private boolean running = true;

        public SerialReader() {
        }

        public void cancel() {
            this.running = false;
        }

        @Override
        public void run() {
            try {
                while (this.running) {
                    // Each read fills at most the 128-byte readBuffer, so a longer reply comes in
                    // several chunks.
                    readCount = inputStream.read(readBuffer);
                    if (readCount > 0) {
                        synchronized (lock) {
                            // Only the first flow-control byte in a chunk takes effect, because
                            // the scan stops there; a chunk holding 19 and then 17 leaves paused
                            // true.
                            for (int i = 0; i < readCount; i++) {
                                // 19 = XOFF (pause sending), 17 = XON (resume sending)
                                if (readBuffer[i] == 19) {
                                    paused = true;
                                    break;
                                } else if (readBuffer[i] == 17) {
                                    paused = false;
                                    break;
                                }
                            }
                            //回调方法
                            byte[] bytes = AdapterPickCallback.subArray(readBuffer, 0, readCount);
                            receiveBuffer.write(bytes);
                            // Wakes a probeLanguage caller waiting on lock; that caller resumes
                            // once this block exits, after the 10 ms sleep.
                            lock.notifyAll();
                            Thread.sleep(10);
                            notifyDataReceived(config,bytes);
                        }
                    }
                }
            } catch (Exception e) {
                notifyDisconnected(config);
            }
        }
    }

}
