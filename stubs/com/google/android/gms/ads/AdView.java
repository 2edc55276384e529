/*
 * Stand-in for the Google Mobile Ads SDK's banner view, which this build cannot have: a plain empty
 * frame, so it takes no room. Nothing ever fills it and no listener is ever called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
