/*
 * Supplies a VideoTracker through the create/createFallback pair that TrackerFactory.resolve uses.
 * create() builds a ProxyFactory proxy around a ReactiveVideoTrackerImpl for the stored placement
 * id, and createFallback() returns a tracker whose methods do nothing. MoatTrackerFactory.resolve
 * falls back only when create() throws, while DefaultFactory.resolve uses only the fallback.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public class ReactiveVideoTrackerProvider implements ProviderSource<VideoTracker> {
	private final String placementId;

	public ReactiveVideoTrackerProvider(String placementId) {
		this.placementId = placementId;
	}

	@Override
	public VideoTracker createFallback() {
		return this.createNoOpTracker();
	}

	@Override
	public VideoTracker create() {
		return this.createReactiveTracker();
	}

	public VideoTracker createReactiveTracker() {
		// The anonymous supplier reads placementId from the outer instance each time get() runs,
		// logging the attempt before it builds the tracker.
		return ProxyFactory.create(new ProxyFactory.ProviderSupplier<VideoTracker>() {
			@Override
			public final Outcome<VideoTracker> get() {
				Logger.print("[INFO] ", "Attempting to create ReactiveVideoTracker");
				return Outcome.of(new ReactiveVideoTrackerImpl(ReactiveVideoTrackerProvider.this.placementId));
			}
		}, VideoTracker.class);
	}

	public VideoTracker createNoOpTracker() {
		return new NoOpVideoTracker();
	}

	static final class NoOpVideoTracker implements VideoTracker {
		@Override
		public final void start() {
		}

		@Override
		public final void attachView(View view) {
		}

		@Override
		public final void pause() {
		}

		@Override
		public final void stop() {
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
		public final void setVolume(Double volume) {
		}

		@Override
		public final void startForActivity(Activity activity) {
		}

		/**
		 * Unlike NativeVideoTracker, this interface takes the player as an Integer; the no-op
		 * answers false every time.
		 */
		@Override
		public final boolean trackPlayer(Map<String,String> metadata, Integer mediaPlayer, View adView) {
			return false;
		}
	}
}
