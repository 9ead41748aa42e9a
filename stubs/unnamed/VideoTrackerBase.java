// Plain stand-in for the part an ad-measurement SDK's native and reactive video trackers share.
// No SDK measures anything here: it keeps the view, listener and callback and logs each step.
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;

abstract class VideoTrackerBase {
    final String tag;
    final String placementId;
    View adView;
    private TrackerListener listener;
    private TrackerCallback callback;

    VideoTrackerBase(String tag, String placementId) {
        this.tag = tag;
        this.placementId = placementId;
    }

    public void start() {
        Logger.log(Log.DEBUG, tag, this, "start " + placementId);
    }

    public void startForActivity(Activity activity) {
        start();
    }

    public void attachView(View view) {
        this.adView = view;
    }

    public void setSettings(TrackerConfig settings) {
        Logger.log(Log.DEBUG, tag, this, "settings " + Logger.describe(settings));
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void setCallback(TrackerCallback callback) {
        this.callback = callback;
    }

    public void setVolume(Double volume) {
        Logger.log(Log.DEBUG, tag, this, "volume " + volume);
    }

    public void pause() {
        Logger.log(Log.DEBUG, tag, this, "pause " + placementId);
    }

    public void stop() {
        Logger.log(Log.DEBUG, tag, this, "stop " + placementId);
    }
}
