package com.app.photo.facewarp.help;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend protocol's cipher: AES over UTF-8 text, carried as Base64 text. The endpoints in
 * Utils and every request and reply body go through it.
 */
public class CipherHelper {

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        return cipher;
    }

    public static String encrypt(String key, String data) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("utf-8")), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "utf-8");
    }
}
