/*
 * Entry point for creating ad trackers. create() returns a MoatTrackerFactory, or a DefaultFactory
 * of no-op trackers if construction throws, for example because the SDK has not been started.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

public abstract class TrackerFactory {

    public static TrackerFactory create() {
        try {
            return new MoatTrackerFactory();
        } catch (Exception e) {
            MoatException.report(e);
            return new NoOpTrackers.DefaultFactory();
        }
    }

    @KeepApi
    public abstract WebAdTracker createWebAdTracker(@NonNull WebView webAdContainer);

    @KeepApi
    public abstract WebAdTracker createAdContainerTracker(@NonNull ViewGroup adContainer);

    @KeepApi
    public abstract DisplayTracker createDisplayTracker(@NonNull View adView, @NonNull Map<String, String> viewTags);

    @KeepApi
    public abstract NativeVideoTracker createNativeVideoTracker(String placementId);

    /**
     * Lets callers obtain any ProviderSource product with the same fallback handling as the
     * built-in trackers.
     */
    @KeepApi
    public abstract <T> T resolve(ProviderSource<T> source);
}
