/* Stand-in for the Gprinter SDK's native serial port (a device): the port's device file read and written as is. */
package com.gprinter.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortControl {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPortControl(File device, int baudRate, int flags) throws IOException {
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() throws IOException {
        in.close();
        out.close();
    }
}
