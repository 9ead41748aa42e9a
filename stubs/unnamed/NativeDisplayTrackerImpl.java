// Plain stand-in for an ad-measurement SDK's native display tracker. No SDK measures anything
// here: it keeps the view, its tags and the listener and logs each step.
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.Map;

final class NativeDisplayTrackerImpl implements DisplayTracker {
    private View adView;
    private final Map<String, String> viewTags;
    private TrackerListener listener;

    NativeDisplayTrackerImpl(View adView, Map<String, String> viewTags) {
        this.adView = adView;
        this.viewTags = viewTags;
    }

    @Override
    public void start() {
        Logger.log(Log.DEBUG, "DisplayTracker", this, "start tracking " + Logger.describe(adView) + " " + viewTags);
    }

    @Override
    public void startForActivity(Activity activity) {
        start();
    }

    @Override
    public void trackInteraction(DisplayTracker.InteractionType interactionType) {
        Logger.log(Log.DEBUG, "DisplayTracker", this, "interaction " + interactionType);
    }

    @Override
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        Logger.log(Log.DEBUG, "DisplayTracker", this, "stop tracking " + Logger.describe(adView));
    }

    @Override
    public void release() {
        adView = null;
        listener = null;
    }
}
