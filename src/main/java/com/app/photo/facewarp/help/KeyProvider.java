package com.app.photo.facewarp.help;

import android.content.Context;

import com.app.photo.facewarp.R;

/**
 * Hands out the backend protocol's key, kept in the app's resources.
 */
public class KeyProvider {

    Context context;

    public KeyProvider(Context context) {
        this.context = context;
    }

    public String getKey() {
        return context.getResources().getString(R.string.api_key);
    }
}
