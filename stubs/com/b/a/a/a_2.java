/*
 * Stand-in for an unknown message library that no registry serves: it shows its text as a short
 * message (a Toast). The style settings it is given (b, a, c with the static ints) are kept but
 * not drawn, since the library's look is unknown.
 */
package com.b.a.a;

import android.content.Context;
import android.widget.Toast;

public class a_2 {
    public static int c = 1;
    public static int f = 2;
    public static int j = 3;

    final Context context;
    int b, a, c2;

    public a_2(Context context) {
        this.context = context;
    }

    public void b(int value) {
        b = value;
    }

    public void a(int value) {
        a = value;
    }

    public void c(int value) {
        c2 = value;
    }

    public void a(String text, int kind) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
