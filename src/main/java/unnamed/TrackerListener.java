/*
 * Receives string messages, events and errors from a tracker.
 */
package unnamed;

public interface TrackerListener {
    void onMessage(String message);

    void onEvent(String event);

    void onError(String error);
}
