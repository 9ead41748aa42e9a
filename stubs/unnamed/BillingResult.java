// Plain stand-in for an in-app billing helper's result: success or failure with a message saying
// what happened.
package unnamed;

public class BillingResult {
    private final boolean success;
    private final String message;

    BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    public boolean hasError() {
        return !success;
    }

    @Override
    public String toString() {
        return message;
    }
}
