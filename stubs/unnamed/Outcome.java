// Plain stand-in for an ad-measurement SDK's optional value: what a provider supplier gives.
package unnamed;

final class Outcome<T> {
    private final T value;

    private Outcome(T value) {
        this.value = value;
    }

    static <T> Outcome<T> of(T value) {
        return new Outcome<T>(value);
    }

    /** Null when there is no value. */
    T get() {
        return value;
    }
}
