package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

final class MoatTrackerFactory extends TrackerFactory {
    /**
     * Refuses construction before the SDK is started. TrackerFactory.create catches this exception
     * and falls back to no-op trackers.
     */
    MoatTrackerFactory() throws MoatException {
        if (!((SdkState) SdkState.getInstance()).isStarted()) {
            String message = "Failed to initialize MoatFactory, SDK was not started";
            Logger.log(3, "Factory", this, message);
            Logger.print("[ERROR] ", message);
            throw new MoatException("Failed to initialize MoatFactory");
        }
    }

    @Override
    public final WebAdTracker createWebAdTracker(@NonNull WebView webAdView) {
        // Any exception while building the proxy is reported and replaced by a no-op tracker, so
        // these create methods never throw.
        try {
            // Only a weak reference reaches the supplier, so the supplier itself does not keep the
            // WebView from being collected.
            WeakReference<WebView> reference = new WeakReference<WebView>(webAdView);
            return ProxyFactory.create(new WebViewAdTrackerSupplier(this, reference), WebAdTracker.class);
        } catch (Exception e1) {
            MoatException.report(e1);
            return new NoOpTrackers.NoOpWebAdTracker();
        }
    }

    @Override
    public final WebAdTracker createAdContainerTracker(@NonNull ViewGroup adContainer) {
        try {
            WeakReference<ViewGroup> reference = new WeakReference<>(adContainer);
            return ProxyFactory.create(new ViewGroupAdTrackerSupplier(this, reference), WebAdTracker.class);
        } catch (Exception e1) {
            MoatException.report(e1);
            return new NoOpTrackers.NoOpWebAdTracker();
        }
    }

    @Override
    public final DisplayTracker createDisplayTracker(@NonNull View view, @NonNull Map<String,String> m) {
        try {
            WeakReference<View> reference = new WeakReference<>(view);
            return ProxyFactory.create(new NativeDisplayTrackerSupplier(this, reference, m), DisplayTracker.class);
        } catch (Exception e1) {
            MoatException.report(e1);
            return new NoOpTrackers.NoOpDisplayTracker();
        }
    }

    @Override
    public final NativeVideoTracker createNativeVideoTracker(String adContainer) {
        try {
            return ProxyFactory.create(new NativeVideoTrackerSupplier(this, adContainer), NativeVideoTracker.class);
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
