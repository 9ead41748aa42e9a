/*
 * Contract for display ad trackers: lifecycle calls, a listener, and reporting touch or click
 * interactions.
 */
package unnamed;

import android.app.Activity;

@KeepApi
public interface DisplayTracker {
    void start();

    @Deprecated
    void startForActivity(Activity activity);

    void trackInteraction(InteractionType interactionType);

    void setListener(TrackerListener listener);

    void stop();

    void release();

    enum InteractionType {
        TOUCH,
        CLICK
    }
}
