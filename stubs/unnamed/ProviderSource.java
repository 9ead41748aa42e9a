// Plain stand-in for an ad-measurement SDK's provider source: builds a tracker, or a do-nothing
// one when the real one cannot be used.
package unnamed;

public interface ProviderSource<T> {
    T create();

    T createFallback();
}
