// Plain stand-in for an ad-measurement SDK's result, handed to a TrackerCallback.
package unnamed;

public class TrackerResult {
}
