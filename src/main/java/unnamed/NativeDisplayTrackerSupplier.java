/*
 * Creates a NativeDisplayTrackerImpl for the ad view that MoatTrackerFactory holds weakly, logs
 * the attempt, and wraps the tracker in an Outcome for ProxyFactory.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;

final class NativeDisplayTrackerSupplier implements ProxyFactory.ProviderSupplier<DisplayTracker> {
    private MoatTrackerFactory factory;
    private WeakReference<View> viewRef;
    private Map adParams;

    NativeDisplayTrackerSupplier(MoatTrackerFactory factory, WeakReference<View> viewRef, Map adParams) {
        this.factory = factory;
        this.viewRef = viewRef;
        this.adParams = adParams;
    }

    @Override
    public final Outcome<DisplayTracker> get() {
        // The view may already have been collected; in that case null is described in the log and
        // passed to the tracker.
        View view = this.viewRef.get();
        String message = "Attempting to create NativeDisplayTracker for " + Logger.describe(view);
        Logger.log(Log.DEBUG, "Factory", this, message);
        Logger.print("[INFO] ", message);
        return Outcome.of(new NativeDisplayTrackerImpl(view, this.adParams));
    }
}
