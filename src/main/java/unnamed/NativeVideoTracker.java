/*
 * Contract for trackers of a native video ad: lifecycle calls, attaching a view, settings,
 * listener, callback and volume updates. It also declares trackPlayer, which takes metadata, a
 * MediaPlayer and the ad view and returns a boolean.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

@KeepApi
public interface NativeVideoTracker {
    void start();

    @Deprecated
    void startForActivity(Activity activity);

    void attachView(View view);

    void setSettings(TrackerConfig settings);

    void setListener(TrackerListener listener);

    void setCallback(TrackerCallback callback);

    void setVolume(Double volume);

    boolean trackPlayer(Map<String,String> metadata, MediaPlayer mediaPlayer, View adView);

    void pause();

    void stop();
}
