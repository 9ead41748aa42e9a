// Plain stand-in for an ad-measurement SDK's reactive video tracker, whose player is identified by
// an Integer. No SDK measures anything here, so trackPlayer reports false.
package unnamed;

import android.util.Log;
import android.view.View;

import java.util.Map;

final class ReactiveVideoTrackerImpl extends VideoTrackerBase implements VideoTracker {

    ReactiveVideoTrackerImpl(String placementId) {
        super("VideoTracker", placementId);
    }

    /** Nothing measures the player here, so it is never tracked. */
    @Override
    public boolean trackPlayer(Map<String, String> metadata, Integer mediaPlayer, View adView) {
        this.adView = adView;
        Logger.log(Log.DEBUG, tag, this, "not tracking player " + mediaPlayer);
        return false;
    }
}
