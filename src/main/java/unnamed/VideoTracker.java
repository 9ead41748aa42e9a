/*
 * Video tracker contract matching NativeVideoTracker, except that trackPlayer takes the player as
 * an Integer instead of a MediaPlayer; ReactiveVideoTrackerProvider produces it.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface VideoTracker {
    void start();

    @Deprecated
    void startForActivity(Activity activity);

    void attachView(View view);

    void setSettings(TrackerConfig settings);

    void setListener(TrackerListener listener);

    void setCallback(TrackerCallback callback);

    void setVolume(Double volume);

    boolean trackPlayer(Map<String,String> metadata, Integer mediaPlayer, View adView);

    void pause();

    void stop();
}
