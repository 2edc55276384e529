/*
 * Sets Lato-Medium from the app's fonts assets on each text view made with attributes; the
 * typeface is loaded anew for every instance, and a missing font file makes the constructor throw.
 */
package fc.info.appdata.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Lato-Medium, from the app's assets.
 */
public class MyTextView_lato_medium extends TextView {

    public MyTextView_lato_medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Medium.ttf"));
    }
}
