package com.app.photo.facewarp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds: Volley and the save task answer there. */
public class Waits {
    public static <T> T until(Callable<T> value) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null && !Boolean.FALSE.equals(result))
                return result;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
