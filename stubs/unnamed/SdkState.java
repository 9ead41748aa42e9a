// Plain stand-in for an ad-measurement SDK's run state. Nothing in the app starts the SDK, so it
// reports not started.
package unnamed;

final class SdkState {
    private static final SdkState INSTANCE = new SdkState();

    private SdkState() {
    }

    static SdkState getInstance() {
        return INSTANCE;
    }

    boolean isStarted() {
        return false;
    }
}
