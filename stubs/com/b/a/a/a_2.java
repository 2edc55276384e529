/*
 * Stand-in for an unknown message library that no registry serves: it shows its text as a short
 * message (a Toast). The style settings it is given (b, a and c, with the static ints) are taken
 * and not drawn, since the library's look is unknown.
 */
package com.b.a.a;

import android.content.Context;
import android.widget.Toast;

public class a_2 {
    public static int c = 1;
    public static int f = 2;
    public static int j = 3;

    final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public void b(int value) {
    }

    public void a(int value) {
    }

    public void c(int value) {
    }

    public void a(String text, int kind) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
