/*
 * Stand-in for the Gprinter label printer SDK (com.gprinter), which no registry serves.
 * The printer is a device: this plain stand-in keeps only what Q5 calls, written from its callers,
 * under the decompiled names the callers use, and keeps what it was sent so that a run can see it.
 */
package com.gprinter.utils;

/** The printer's command language (Command). */
public enum MembershipLevel {
    ESC, TSC, CPCL, ZPL
}
