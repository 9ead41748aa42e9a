// Plain stand-in for an ad-measurement SDK's initializer base class.
package unnamed;

import android.app.Application;

public abstract class BaseInitializer {
    public abstract void prepare(String value);

    public abstract void startWithSettings(TrackerFlags flags, Application application);

    public abstract void start(Application application);
}
