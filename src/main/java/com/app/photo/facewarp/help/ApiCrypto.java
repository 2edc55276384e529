package com.app.photo.facewarp.help;

import android.content.Context;

/**
 * Encodes request bodies and decodes reply bodies of the backend protocol with the app's key.
 */
public class ApiCrypto {

    public static String encrypt(Context context, String body) throws Exception {
        return CipherHelper.encrypt(new KeyProvider(context).getKey(), body);
    }

    public static String decrypt(Context context, String body) throws Exception {
        return CipherHelper.decrypt(new KeyProvider(context).getKey(), body);
    }
}
