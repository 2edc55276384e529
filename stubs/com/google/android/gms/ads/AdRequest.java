/*
 * Stand-in for the Google Mobile Ads SDK's ad request and its builder; no request is ever sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
