package com.evlabex.tencent.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric AES encryption. The key the code was built with is not in it: DEFAULT_KEY here is
 * a local placeholder, so its output is readable only by this module.
 */
public class CryptoUtils {

    public static final byte[] DEFAULT_KEY = "miniqb-local-key".getBytes();

    /**
     * mode is Cipher.ENCRYPT_MODE (1) or Cipher.DECRYPT_MODE (2); the key is cut or zero-padded
     * to 16 bytes. Null on failure.
     */
    public static byte[] encrypt(byte[] key, byte[] data, int mode) {
        if (key == null || data == null)
            return null;
        try {
            byte[] k = new byte[16];
            System.arraycopy(key, 0, k, 0, Math.min(16, key.length));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
