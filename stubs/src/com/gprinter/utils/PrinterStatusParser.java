/* Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves: only what Q5 calls. */
package com.gprinter.utils;

public class PrinterStatusParser {
    public static int parse(byte[] response, MembershipLevel language) {
        if (response == null || response.length == 0) return -1;
        return response[0] & 0xFF;
    }
}
