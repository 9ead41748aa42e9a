/*
 * Supplies ProxyFactory with a new NativeVideoTrackerImpl for the placement id given to
 * MoatTrackerFactory.createNativeVideoTracker, logging each attempt to both log outputs.
 */
package unnamed;

import android.util.Log;

final class NativeVideoTrackerSupplier implements ProxyFactory.ProviderSupplier<NativeVideoTracker> {
    private MoatTrackerFactory factory;
    /**
     * Passed through unchanged to the tracker; no null check is made here.
     */
    private String placementId;

    NativeVideoTrackerSupplier(MoatTrackerFactory factory, String placementId) {
        this.factory = factory;
        this.placementId = placementId;
    }

    @Override
    public final Outcome<NativeVideoTracker> get() {
        Logger.log(Log.DEBUG, "Factory", this, "Attempting to create NativeVideoTracker");
        Logger.print("[INFO] ", "Attempting to create NativeVideoTracker");
        return Outcome.of(new NativeVideoTrackerImpl(this.placementId));
    }
}
