/*
 * Single-method callback that hands back one result, such as a scanned barcode.
 */
package net.fenrevia.scanninglibrary;

public interface ScanCallback<T> {

    void onResult(T result);

}
