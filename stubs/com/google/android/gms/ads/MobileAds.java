// Plain stand-in for the Google Mobile Ads SDK's MobileAds entry point: no ad network can be
// reached here, so initialising only logs and the rewarded-video instance is a local stand-in.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId + " (stand-in, no ad network)");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
