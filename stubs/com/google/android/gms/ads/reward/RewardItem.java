// Plain stand-in for the Google Mobile Ads SDK's RewardItem: the app reads nothing from the reward
// it is handed, so it carries no data.
package com.google.android.gms.ads.reward;

public final class RewardItem {

    RewardItem() {
    }
}
