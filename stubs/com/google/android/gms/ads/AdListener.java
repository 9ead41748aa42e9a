// Plain stand-in for the Google Mobile Ads SDK's AdListener: the callbacks the app overrides, each
// doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
