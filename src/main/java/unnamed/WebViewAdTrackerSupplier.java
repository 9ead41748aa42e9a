/*
 * Builds a WebAdTrackerImpl for a WebView that MoatTrackerFactory.createWebAdTracker holds weakly,
 * logs the attempt, and returns the tracker wrapped in an Outcome.
 */
package unnamed;

import android.util.Log;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

final class WebViewAdTrackerSupplier implements ProxyFactory.ProviderSupplier<WebAdTracker> {
    private MoatTrackerFactory factory;
    private WeakReference<WebView> viewRef;

    WebViewAdTrackerSupplier(MoatTrackerFactory factory, WeakReference<WebView> viewRef) {
        this.factory = factory;
        this.viewRef = viewRef;
    }

    @Override
    public final Outcome<WebAdTracker> get() {
        // Uses the same WebAdTrackerImpl type as for ad containers; a collected view arrives here
        // as null.
        WebView view = this.viewRef.get();
        String message = "Attempting to create WebAdTracker for " + Logger.describe(view);
        Logger.log(Log.DEBUG, "Factory", this, message);
        Logger.print("[INFO] ", message);
        return Outcome.of(new WebAdTrackerImpl(view));
    }
}
