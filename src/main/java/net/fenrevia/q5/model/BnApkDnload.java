package net.fenrevia.q5.model;

import androidx.annotation.Keep;

/**
 * One step of the APK download: type 1 progress (bytes so far / total), 2 finished (install), 3 close the
 * progress dialog.
 */
@Keep
public class BnApkDnload {

    private int intType;
    private int intProgress;
    private int intApkSize;

    public BnApkDnload(int intType) {
        this.intType = intType;
    }

    public BnApkDnload(int intType, int intProgress, int intApkSize) {
        this.intType = intType;
        this.intProgress = intProgress;
        this.intApkSize = intApkSize;
    }

    public int getIntType() {
        return intType;
    }

    public int getIntProgress() {
        return intProgress;
    }

    public int getIntApkSize() {
        return intApkSize;
    }
}
