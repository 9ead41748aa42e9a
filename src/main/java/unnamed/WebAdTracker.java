/*
 * Contract for web ad trackers: start, stop, release and a listener.
 */
package unnamed;

import android.app.Activity;

@KeepApi
public interface WebAdTracker {
    void start();

    @Deprecated
    void startForActivity(Activity activity);

    void setListener(TrackerListener listener);

    void stop();

    void release();
}
