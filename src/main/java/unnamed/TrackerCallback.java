/*
 * Callback receiving a TrackerResult; set on video trackers through setCallback.
 */
package unnamed;

public interface TrackerCallback {
    void onResult(TrackerResult result);
}
