/*
 * Static helpers that turn UTF-8 text into Base64, into a lowercase hex MD5 digest, or into
 * AES/CBC ciphertext and back again. encrypt and decrypt share key() and one layout: a 16-byte IV
 * followed by the ciphertext, Base64-encoded without line breaks. decrypt therefore reads exactly
 * what encrypt writes. Every method returns null for null input. decrypt also returns null for
 * empty input, and the digest and cipher methods return null when the JCA call throws.
 */
package net.fenrevia.libroot.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 编码、摘要、加解密
 */
public class CryptoUtils {

    private static final String AES_KEY = "fEnRevia#Q5@lIbr";

    private static final String AES_MODE = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /** UTF-8 文本的 Base64 */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** MD5，小写十六进制 */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as ff and not as a
                // sign-extended value. %02x pads 10 to 0a, so the 16-byte digest gives 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** AES 加密，结果为 Base64（IV + 密文），失败返回 null */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on each call makes the same text encrypt to different output each
            // time. The IV is stored in front of the ciphertext so decrypt can read it back.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // For example, 5 bytes of text pad to one 16-byte block, so out is 32 bytes and its
            // Base64 form is 44 characters.
            byte[] out = new byte[IV_LENGTH + data.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(data, 0, out, IV_LENGTH, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** AES 解密，输入无效时返回 null */
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // At least one cipher block must follow the IV. Input of 16 bytes or fewer cannot hold
            // one, so it returns null before the cipher is set up.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(AES_MODE);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] data = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or IV, and broken padding all end here as null, with nothing
            // logged.
            return null;
        }
    }

    /**
     * A new key spec is built from the constant's UTF-8 bytes on each call, and that byte count
     * decides the AES key size.
     */
    private static SecretKeySpec key() {
        return new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
