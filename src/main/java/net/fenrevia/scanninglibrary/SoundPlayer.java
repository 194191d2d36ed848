/*
 * Plays short feedback sounds through one static SoundPool, which init builds and fills from raw
 * resources. Of the loaded samples, only five sample IDs are kept, and each has its own public
 * play method. Each play method checks that the pool exists, so calls made before init do nothing.
 * release frees the pool's resources.
 */
package net.fenrevia.scanninglibrary;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import net.fenrevia.q5.R;

public  class SoundPlayer {
    public static Context appContext;
    private static int soundScanOk;
    private static int soundException;
    private static int soundGuojian;
    private static int soundMixError;
    private static int soundScanError;
    private static SoundPool soundPool;

    public static void init(android.content.Context context) {
        appContext = context;
        // Allows only one playing stream at a time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        // load returns a sample ID at once while decoding goes on in the background, so a play
        // issued right after init may stay silent.
        soundScanOk = soundPool.load(context, R.raw.scanok, 1);
        soundPool.load(context, R.raw.order_girl, 1);
        soundScanError = soundPool.load(context, R.raw.scan_wav_error, 1);
        soundPool.load(context, R.raw.scan_re, 1);
        soundPool.load(context, R.raw.next_error, 1);
        soundPool.load(context, R.raw.not_re, 1);
        soundPool.load(context, R.raw.new_msg, 1);
        soundPool.load(context, R.raw.fangxing, 1);
        soundPool.load(context, R.raw.gongtong, 1);
        soundGuojian = soundPool.load(context, R.raw.guojian, 1);
        soundPool.load(context, R.raw.haiguan, 1);
        soundException = soundPool.load(context, R.raw.excp, 1);
        soundPool.load(context, R.raw.warning, 1);
        soundPool.load(context, R.raw.mix_ok, 1);
        soundMixError = soundPool.load(context, R.raw.mix_error, 1);
        soundPool.load(context, R.raw.kec_bigin_ok, 1);
    }

    public static void playScanOk() {
        if (soundPool != null)
            playSound(soundScanOk);
    }

    public static void playError() {
        if (soundPool != null)
            playSound(soundScanError);
    }
    public static void playException() {
        if (soundPool != null)
            playSound(soundException);
    }
    public static void playGuojian() {
        if (soundPool != null)
            playSound(soundGuojian);
    }
    public static void playMixError() {
        if (soundPool != null)
            playSound(soundMixError);
    }

    private static synchronized void playSound(int sound) {
        if (soundPool != null) {
            // Arguments: full volume on left and right, priority 0, no looping (0), normal rate 1.
            soundPool.play(sound, 1, 1, 0, 0, 1);
        }
    }

    public static void release() {
        if (soundPool != null)
            soundPool.release();
    }

}
