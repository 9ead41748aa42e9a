/*
 * Mutable settings holder of four boolean flags, each false by default.
 */
package unnamed;

public class TrackerFlags {
    public boolean enabled = false;
    public boolean verbose = false;
    public boolean debug = false;
    public boolean strict = false;

    public TrackerFlags() {
    }
}
