// Plain stand-in for an in-app billing helper. No store can be reached here, so it answers as for
// a user who bought nothing: setup succeeds, inventory and history hold no purchase, and a
// purchase flow fails with a result saying why. No licence key is accepted or checked. Callbacks
// run synchronously.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class BillingClient {
    /**
     * The products the store reports as owned. Nothing in the app or this class adds to it; only
     * tests in this package do, to reach the subscriber paths.
     */
    static final Set<String> ownedSkus = new LinkedHashSet<String>();

    private static final String TAG = "BillingClient";

    private boolean retry = false;
    private boolean debugLogging = false;

    public BillingClient(Context context, String key) {
    }

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface PurchaseListener {
        void onPurchasesUpdated(BillingResult result, PurchaseHistory purchases);
    }

    public interface InventoryListener {
        void onInventoryReceived(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Kept only: setup never fails here, so there is nothing to retry. */
    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    public void startSetup(SetupListener listener) {
        debug("setup");
        listener.onSetupFinished(new BillingResult(true, "Setup successful."));
    }

    public void startSetup(SetupFinishedListener listener) {
        debug("setup");
        listener.onSetupFinished(new BillingResult(true, "Setup successful."));
    }

    /** Reports the purchase history at once. */
    public void addPurchaseListener(PurchaseListener listener) {
        debug("purchase history");
        listener.onPurchasesUpdated(new BillingResult(true, "Purchase history received."),
                new PurchaseHistory(ownedSkus));
    }

    public void queryInventoryAsync(InventoryListener listener) {
        debug("inventory");
        listener.onInventoryReceived(new BillingResult(true, "Inventory refresh successful."),
                new Inventory(ownedSkus));
    }

    /** Always fails: there is no store to buy from. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        debug("purchase flow for " + sku);
        listener.onPurchaseFinished(
                new BillingResult(false, "Billing service unavailable: no store on this device"), null);
    }

    private void debug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
