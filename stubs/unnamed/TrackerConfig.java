// Plain stand-in for an ad-measurement SDK's tracker settings, passed to video trackers.
package unnamed;

public class TrackerConfig {
}
