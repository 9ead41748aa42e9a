// Plain stand-in for an ad-measurement SDK's web ad tracker, for a WebView or any other ad
// container. No SDK measures anything here: it keeps the view and listener and logs each step.
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;

final class WebAdTrackerImpl implements WebAdTracker {
    private View adContainer;
    private TrackerListener listener;

    WebAdTrackerImpl(View adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    public void start() {
        Logger.log(Log.DEBUG, "WebAdTracker", this, "start tracking " + Logger.describe(adContainer));
    }

    @Override
    public void startForActivity(Activity activity) {
        start();
    }

    @Override
    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        Logger.log(Log.DEBUG, "WebAdTracker", this, "stop tracking " + Logger.describe(adContainer));
    }

    @Override
    public void release() {
        adContainer = null;
        listener = null;
    }
}
