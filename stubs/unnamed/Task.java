// Plain stand-in for the Google Play services Task: a finished task holding either a result or
// the exception that stopped it. No Firebase server can be reached here.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;
    private final Exception exception;

    /** A successful task when exception is null, a failed one otherwise. */
    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Calls the listener on the main looper, since the result is already there. */
    public void a(final TaskCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public T getResult() {
        return result;
    }
}
