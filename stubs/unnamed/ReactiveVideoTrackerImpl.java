// Plain stand-in for an ad-measurement SDK's reactive video tracker, whose player is identified by
// an Integer. No SDK measures anything here: it keeps the view, listener and callback, logs each
// step, and trackPlayer reports false.
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Map;

final class ReactiveVideoTrackerImpl implements VideoTracker {
    private final String placementId;
    private View adView;
    private TrackerListener listener;
    private TrackerCallback callback;

    ReactiveVideoTrackerImpl(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void start() {
        Logger.log(3, "VideoTracker", this, "start " + placementId);
    }

    @Override
    public void startForActivity(Activity activity) {
        start();
    }

    @Override
    public void attachView(View view) {
        this.adView = view;
    }

    @Override
    public void setSettings(TrackerConfig settings) {
        Logger.log(3, "VideoTracker", this, "settings " + Logger.describe(settings));
    }

    @Override
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    @Override
    public void setCallback(TrackerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVolume(Double volume) {
        Logger.log(3, "VideoTracker", this, "volume " + volume);
    }

    /** Nothing measures the player here, so it is never tracked. */
    @Override
    public boolean trackPlayer(Map<String, String> metadata, Integer mediaPlayer, View adView) {
        this.adView = adView;
        Logger.log(3, "VideoTracker", this, "not tracking player " + mediaPlayer);
        return false;
    }

    @Override
    public void pause() {
        Logger.log(3, "VideoTracker", this, "pause " + placementId);
    }

    @Override
    public void stop() {
        Logger.log(3, "VideoTracker", this, "stop " + placementId);
    }
}
