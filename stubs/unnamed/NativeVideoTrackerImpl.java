// Plain stand-in for an ad-measurement SDK's native video tracker. No SDK measures anything here:
// it keeps the view, listener and callback, logs each step, and trackPlayer reports false.
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

final class NativeVideoTrackerImpl implements NativeVideoTracker {
    private final String placementId;
    private View adView;
    private TrackerListener listener;
    private TrackerCallback callback;

    NativeVideoTrackerImpl(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void start() {
        Logger.log(3, "NativeVideoTracker", this, "start " + placementId);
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
        Logger.log(3, "NativeVideoTracker", this, "settings " + Logger.describe(settings));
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
        Logger.log(3, "NativeVideoTracker", this, "volume " + volume);
    }

    /** Nothing measures the player here, so it is never tracked. */
    @Override
    public boolean trackPlayer(Map<String, String> metadata, MediaPlayer mediaPlayer, View adView) {
        this.adView = adView;
        Logger.log(3, "NativeVideoTracker", this, "not tracking player " + Logger.describe(mediaPlayer));
        return false;
    }

    @Override
    public void pause() {
        Logger.log(3, "NativeVideoTracker", this, "pause " + placementId);
    }

    @Override
    public void stop() {
        Logger.log(3, "NativeVideoTracker", this, "stop " + placementId);
    }
}
