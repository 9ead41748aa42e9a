package unnamed;

final class NativeVideoTrackerSupplier implements ProxyFactory.ProviderSupplier<NativeVideoTracker> {
    private MoatTrackerFactory factory;
    private String placementId;

    NativeVideoTrackerSupplier(MoatTrackerFactory mtf, String adContainer) {
        this.factory = mtf;
        this.placementId = adContainer;
    }

    /**
     * Logs to both the debug log and the printed console before building the tracker from the
     * stored id.
     */
    @Override
    public final Outcome<NativeVideoTracker> get() {
        Logger.log(3, "Factory", this, "Attempting to create NativeVideoTracker");
        Logger.print("[INFO] ", "Attempting to create NativeVideoTracker");
        return Outcome.of(new NativeVideoTrackerImpl(this.placementId));
    }
}
