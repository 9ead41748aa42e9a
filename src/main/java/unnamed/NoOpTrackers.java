/*
 * Provides do-nothing tracker implementations, plus an initializer and a factory, for use when
 * real tracking cannot be set up. MoatTrackerFactory returns the no-op trackers when building a
 * proxy throws. TrackerFactory.create returns DefaultFactory when the SDK-started check fails.
 * Either way, callers can keep calling tracker methods without null checks. Every tracker method
 * here does nothing or returns false.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;

/**
 * Serves as a namespace for the nested classes; being abstract, it cannot be instantiated itself.
 */
abstract class NoOpTrackers {
    static final class NoOpNativeVideoTracker implements NativeVideoTracker {
        @Override
        public final void start() {
        }

        @Override
        public final void setVolume(Double volume) {
        }

        /**
         * Returns false for every call, whatever the arguments, including null ones.
         */
        @Override
        public final boolean trackPlayer(Map<String,String> metadata, MediaPlayer mediaPlayer, View adView) {
        	return false;
        }


        @Override
        public final void stop() {
        }

        @Override
        public final void pause() {
        }

        @Override
        public final void setSettings(TrackerConfig settings) {
        }

        @Override
        public final void setListener(TrackerListener listener) {
        }

        @Override
        public final void setCallback(TrackerCallback callback) {
        }

        @Override
        public final void startForActivity(Activity activity) {
        }

        @Override
        public final void attachView(View view) {
        }
    }

    /**
     * Stop and release can be called any number of times and in any order, since none of them
     * changes state.
     */
    static final class NoOpDisplayTracker implements DisplayTracker {
        @Override
        public final void start() {
        }

        @Override
        public final void stop() {
        }

        @Override
        public final void trackInteraction(DisplayTracker.InteractionType interactionType) {
        }

        @Override
        public final void release() {
        }

        @Override
        public final void setListener(TrackerListener listener) {
        }

        @Override
        public final void startForActivity(Activity activity) {
        }
    }

    static final class NoOpWebAdTracker implements WebAdTracker {
        @Override
        public final void start() {
        }

        @Override
        public final void stop() {
        }

        @Override
        public final void release() {
        }

        @Override
        public final void setListener(TrackerListener listener) {
        }

        @Override
        public final void startForActivity(Activity activity) {
        }
    }

    /**
     * Accepts any flags, value or application and performs no setup.
     */
    public static class NoOpInitializer extends BaseInitializer {
        @Override
        public void prepare(String value) {
        }

        @Override
        public void startWithSettings(TrackerFlags flags, Application application) {

        }

        @Override
        public void start(Application application) {
        }
    }

    /**
     * Every create method returns a fresh no-op object, so repeated calls never share a tracker.
     * resolve skips create() entirely and goes straight to the source's fallback.
     */
    public static class DefaultFactory extends TrackerFactory {
        public DefaultFactory() {
        }

        @Override
        public DisplayTracker createDisplayTracker(@NonNull View adView, @NonNull Map<String,String> viewTags) {
            return new NoOpDisplayTracker();
        }

        @Override
        public WebAdTracker createWebAdTracker(@NonNull WebView webAdContainer) {
            return new NoOpWebAdTracker();
        }

        @Override
        public WebAdTracker createAdContainerTracker(@NonNull ViewGroup adContainer) {
            return new NoOpWebAdTracker();
        }

        @Override
        public NativeVideoTracker createNativeVideoTracker(@NonNull String placementId) {
            return new NoOpNativeVideoTracker();
        }

        @Override
        public <T> T resolve(ProviderSource<T> source) {
            return source.createFallback();
        }
    }
}
