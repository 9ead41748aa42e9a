// Plain stand-in for the AerServ SDK's AerServConfig: holds the placement, listener and preload
// choice for an AerServInterstitial. No ad server can be reached here.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {
    final String placement;
    AerServEventListener eventListener;
    boolean preload = false;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    public AerServConfig setEventListener(AerServEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    public AerServConfig setPreload(boolean preload) {
        this.preload = preload;
        return this;
    }
}
