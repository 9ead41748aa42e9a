package unnamed;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

final class WebViewAdTrackerSupplier implements ProxyFactory.ProviderSupplier<WebAdTracker> {
    private MoatTrackerFactory factory;
    private WeakReference<WebView> viewRef;

    WebViewAdTrackerSupplier(MoatTrackerFactory mtf, WeakReference<WebView> weakRef) {
        this.factory = mtf;
        this.viewRef = weakRef;
    }

    @Override
    public final Outcome<WebAdTracker> get() {
        // The weak reference may have been cleared by now. In that case a null view is logged and
        // passed to the tracker.
        WebView view = this.viewRef.get();
        String message = "Attempting to create WebAdTracker for " + Logger.describe(view);
        Logger.log(3, "Factory", this, message);
        Logger.print("[INFO] ", message);
        return Outcome.of(new WebAdTrackerImpl(view));
    }
}
