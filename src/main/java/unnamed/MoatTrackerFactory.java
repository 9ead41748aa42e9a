/*
 * Builds trackers only after the SDK reports it has started; otherwise the constructor logs and
 * throws. Each create method wraps the target in a WeakReference and passes it, with this factory,
 * to a supplier. It then asks ProxyFactory for a proxy of the tracker interface. If anything in
 * that chain throws, the exception is reported and a no-op tracker of the same interface is
 * returned, so callers still get an object to call. resolve applies the same pattern to any
 * ProviderSource.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

final class MoatTrackerFactory extends TrackerFactory {
    MoatTrackerFactory() throws MoatException {
        // Checking in the constructor means no factory exists before the SDK has started;
        // TrackerFactory.create catches the resulting MoatException and falls back to
        // DefaultFactory.
        if (!SdkState.getInstance().isStarted()) {
            String message = "Failed to initialize MoatFactory, SDK was not started";
            Logger.log(Log.DEBUG, "Factory", this, message);
            Logger.print("[ERROR] ", message);
            throw new MoatException("Failed to initialize MoatFactory");
        }
    }

    @Override
    public final WebAdTracker createWebAdTracker(@NonNull WebView webAdContainer) {
        try {
            // A weak reference does not keep the WebView alive while the supplier is held, so the
            // supplier may later read null from it.
            WeakReference<WebView> reference = new WeakReference<WebView>(webAdContainer);
            return ProxyFactory.create(new WebViewAdTrackerSupplier(this, reference), WebAdTracker.class);
        } catch (Exception e) {
            MoatException.report(e);
            return new NoOpTrackers.NoOpWebAdTracker();
        }
    }

    @Override
    public final WebAdTracker createAdContainerTracker(@NonNull ViewGroup adContainer) {
        try {
            WeakReference<ViewGroup> reference = new WeakReference<>(adContainer);
            return ProxyFactory.create(new ViewGroupAdTrackerSupplier(this, reference), WebAdTracker.class);
        } catch (Exception e) {
            MoatException.report(e);
            return new NoOpTrackers.NoOpWebAdTracker();
        }
    }

    @Override
    public final DisplayTracker createDisplayTracker(@NonNull View adView, @NonNull Map<String,String> viewTags) {
        try {
            WeakReference<View> reference = new WeakReference<>(adView);
            return ProxyFactory.create(new NativeDisplayTrackerSupplier(this, reference, viewTags), DisplayTracker.class);
        } catch (Exception e) {
            MoatException.report(e);
            return new NoOpTrackers.NoOpDisplayTracker();
        }
    }

    @Override
    public final NativeVideoTracker createNativeVideoTracker(String placementId) {
        try {
            return ProxyFactory.create(new NativeVideoTrackerSupplier(this, placementId), NativeVideoTracker.class);
        } catch (Exception e) {
            MoatException.report(e);
            return new NoOpTrackers.NoOpNativeVideoTracker();
        }
    }

    @Override
    public final <T> T resolve(ProviderSource<T> source) {
        try {
            return source.create();
        } catch (Exception e) {
            MoatException.report(e);
            return source.createFallback();
        }
    }
}
