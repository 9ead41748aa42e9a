/*
 * Builds a WebAdTrackerImpl around an ad container ViewGroup that
 * MoatTrackerFactory.createAdContainerTracker holds weakly, logging the attempt, for ProxyFactory
 * to wrap.
 */
package unnamed;

import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

final class ViewGroupAdTrackerSupplier implements ProxyFactory.ProviderSupplier<WebAdTracker> {
    private MoatTrackerFactory factory;
    private WeakReference<ViewGroup> containerRef;

    ViewGroupAdTrackerSupplier(MoatTrackerFactory factory, WeakReference<ViewGroup> containerRef) {
        this.factory = factory;
        this.containerRef = containerRef;
    }

    @Override
    public final Outcome<WebAdTracker> get() {
        // If the container has been collected this is null, and the null is both logged and handed
        // to the tracker.
        ViewGroup container = this.containerRef.get();
        String message = "Attempting to create WebAdTracker for adContainer " + Logger.describe(container);
        Logger.log(Log.DEBUG, "Factory", this, message);
        Logger.print("[INFO] ", message);
        return Outcome.of(new WebAdTrackerImpl(container));
    }
}
