// Plain stand-in for the Google Mobile Ads SDK's banner AdView: an empty view that layouts can
// hold. No ad network can be reached here, so a banner request shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "banner requested (stand-in, nothing to show)");
    }
}
