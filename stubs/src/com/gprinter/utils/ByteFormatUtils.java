/* Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves: only what Q5 calls. */
package com.gprinter.utils;

public class ByteFormatUtils {
    public static String format(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte x : data) b.append(String.format("%02X ", x));
        return b.toString().trim();
    }
}
