package com.app.photo.facewarp.util;

import android.graphics.Bitmap;

/**
 * The photo being warped, handed from HomeActivity to ShareActivity.
 */
public class BitmapHolder {
    public static Bitmap bitmap;
}
