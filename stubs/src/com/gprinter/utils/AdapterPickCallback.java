/* Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves: only what Q5 calls. */
package com.gprinter.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class AdapterPickCallback {
    public static byte[] toBytes(Vector<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = data.get(i);
        return bytes;
    }

    public static byte[] subArray(byte[] data, int from, int count) {
        return Arrays.copyOfRange(data, from, from + count);
    }

    public static List<byte[]> split(byte[] data, int size) {
        List<byte[]> packets = new ArrayList<>();
        for (int i = 0; i < data.length; i += size) packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + size)));
        return packets;
    }
}
