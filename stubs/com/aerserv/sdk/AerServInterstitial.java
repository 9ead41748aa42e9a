// Plain stand-in for the AerServ SDK's AerServInterstitial: no ad server can be reached here, so a
// preloading interstitial reports PRELOAD_READY a moment later on the main looper, as a fetch
// would.
package com.aerserv.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class AerServInterstitial {
    /** How long a preload takes before it reports ready. */
    static final long PRELOAD_DELAY_MS = 500;

    public AerServInterstitial(AerServConfig config) {
        final AerServEventListener listener = config.eventListener;
        if (config.preload && listener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onAerServEvent(AerServEvent.PRELOAD_READY, new ArrayList<Object>());
                }
            }, PRELOAD_DELAY_MS);
        }
    }
}
