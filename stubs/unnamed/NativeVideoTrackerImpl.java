// Plain stand-in for an ad-measurement SDK's native video tracker. No SDK measures anything here,
// so trackPlayer reports false.
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.Map;

final class NativeVideoTrackerImpl extends VideoTrackerBase implements NativeVideoTracker {

    NativeVideoTrackerImpl(String placementId) {
        super("NativeVideoTracker", placementId);
    }

    /** Nothing measures the player here, so it is never tracked. */
    @Override
    public boolean trackPlayer(Map<String, String> metadata, MediaPlayer mediaPlayer, View adView) {
        this.adView = adView;
        Logger.log(Log.DEBUG, tag, this, "not tracking player " + Logger.describe(mediaPlayer));
        return false;
    }
}
