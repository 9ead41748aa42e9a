/*
 * Settings screen that starts a text-to-speech data check, sets up in-app billing for monthly and
 * yearly subscriptions, and shows a banner ad only while the local subscriptions table is empty.
 * The inventory reply in purchaseListener keeps that table in line with the store: it clears rows
 * when neither subscription is owned, and inserts one when a purchase exists but no row does. The
 * voice switch writes HuntUtils.voiceEnabledKey into shared preferences, gated by ttsAvailable,
 * which onActivityResult sets from the speech-data check. Both purchase buttons check the same
 * table first, so a stored subscription stops a second purchase flow.
 */
package romh.arsoft.com.romhunter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.aerserv.sdk.AerServBanner;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import unnamed.BillingClient;
import unnamed.BillingResult;
import unnamed.Inventory;
import unnamed.MonsterHuntDao;
import unnamed.Purchase;
import unnamed.HuntUtils;

public class SettingsActivity extends AppCompatActivity {
    MonsterHuntDao database;
    HuntUtils utils;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Switch voiceSwitch;

    Button subscribeButton;
    Button subscribeYearlyButton;
    AdView adView;

    BillingClient billingClient;
    String userId;

    View decorView;

    /**
     * Product ids; the same strings are saved as the subscription row name and compared against
     * the SKU of the returned purchase.
     */
    String monthlySkuId = "rom_premium_user_monthly_subscription";
    String yearlySkuId = "rom_premium_user_yearly_subscription";

    private AerServBanner aerServBanner;

    /**
     * Starts true and is overwritten only by onActivityResult or the Enable button, so the switch
     * acts as if speech data exists until the check reports.
     */
    public boolean ttsAvailable = true;

    /**
     * Request code that lets onActivityResult pick out the speech-data check from other results.
     */
    private static final int TTS_REQUEST_CODE = 555;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Getting Instances.........................................................................
        database = new MonsterHuntDao(SettingsActivity.this);
        utils = new HuntUtils(SettingsActivity.this);

        decorView = SettingsActivity.this.getWindow().getDecorView();

        // The result arrives later through onActivityResult, after onCreate has returned.
        startTtsCheck();

        // SharedPreferences......................................................................
        prefs = getSharedPreferences(HuntUtils.appTag, Context.MODE_PRIVATE);
        // One editor is kept for the whole activity and reused by the voice switch listener.
        prefsEditor = prefs.edit();

        // Start Billing Client...................................................................
        adView = findViewById(R.id.adView);

        // The key is produced by utils.getPublicKey from HuntUtils.supportPhone and handed to the
        // billing client.
        userId = utils.getPublicKey(HuntUtils.supportPhone);
        billingClient = new BillingClient(SettingsActivity.this, userId);
        // This first setup call only logs the outcome; initBilling below starts setup again and
        // queries the inventory on success.
        billingClient.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (!billingResult.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d("INAPP", "In-app Billing setup failed: " + billingResult);
                } else {
                    // Hooray, IAB is fully set up!
                    Log.d("INAPP", "Success");
                }
            }
        });

        initBilling();

        // Show Google Ad if user is not subscribed to monthly/yearly package....................
        if (!database.hasSubscriptions()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        subscribeButton = findViewById(R.id.subscribe);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored subscription of either kind blocks a new purchase and shows a toast
                // instead.
                if (!database.hasSubscriptions()) {
                    // Start purchase of monthly plan
                    BillingClient.PurchaseFinishedListener purchaseFinishedListener = new BillingClient.PurchaseFinishedListener() {
                        @Override
                        public void onPurchaseFinished(BillingResult result, final Purchase purchase) {
                            // Stops the handler if the client reference has been cleared before
                            // the purchase reply arrives.
                            if (billingClient == null) {
                                return;

                            }

                            if (result.isFailure()) {
                                // Handle error
                                Toast.makeText(SettingsActivity.this, "Feature Purchase Failed: " + result, Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Only a purchase with the matching SKU is recorded; any other
                            // successful purchase is ignored.
                            if (purchase.getSku().equals(monthlySkuId)) {
                                Toast.makeText(SettingsActivity.this, "Thank you for subscribing. Enjoy your Hunting :)", Toast.LENGTH_LONG).show();

                                // Save subscription
                                ContentValues values = new ContentValues();
                                values.put("name", monthlySkuId);
                                values.put("subscription_date", utils.formatDate(utils.getDateTimePattern()));
                                database.insertSubscription(values);

                                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                                // The activity is finished before MainActivity is launched, so
                                // going back does not return to this screen.
                                finish();
                                startActivity(intent);
                            }
                        }
                    };

                    // Passes the monthly id with "subs" as the item type, request code 10001 and
                    // an empty payload.
                    billingClient.launchPurchaseFlow(SettingsActivity.this, monthlySkuId, "subs", 10001, purchaseFinishedListener, "");
                } else {
                    // Already PREMIUM USER above
                    Toast.makeText(SettingsActivity.this, "You are already a PREMIUM USER. Thank you.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        subscribeYearlyButton = findViewById(R.id.subscribeYearly);
        subscribeYearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!database.hasSubscriptions()) {
                    // Start purchase of yearly plan
                    BillingClient.PurchaseFinishedListener purchaseFinishedListener = new BillingClient.PurchaseFinishedListener() {
                        @Override
                        public void onPurchaseFinished(BillingResult result, final Purchase purchase) {
                            if (billingClient == null) {
                                return;

                            }

                            if (result.isFailure()) {
                                // Handle error
                                Toast.makeText(SettingsActivity.this, "Feature Purchase Failed: " + result, Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Mirrors the monthly handler, using yearlySkuId.
                            if (purchase.getSku().equals(yearlySkuId)) {
                                Toast.makeText(SettingsActivity.this, "Thank you for subscribing. Enjoy your Hunting :)", Toast.LENGTH_LONG).show();

                                // Save subscription
                                ContentValues values = new ContentValues();
                                values.put("name", yearlySkuId);
                                values.put("subscription_date", utils.formatDate(utils.getDateTimePattern()));
                                database.insertSubscription(values);

                                Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                                finish();
                                startActivity(intent);
                            }
                        }
                    };

                    billingClient.launchPurchaseFlow(SettingsActivity.this, yearlySkuId, "subs", 10001, purchaseFinishedListener, "");
                } else {
                    // Already PREMIUM USER above
                    Toast.makeText(SettingsActivity.this, "You are already a PREMIUM USER. Thank you.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Select Voice switch....................................................................
        voiceSwitch = findViewById(R.id.voice_switch);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Reads the switch itself rather than isChecked; both agree, because the listener
                // fires after the state changes.
                if (voiceSwitch.isChecked()) {
                    // Show SetupText-ToSpeech...................................................
                    if (!ttsAvailable) {
                        AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).create();
                        dialog.setTitle("Select Action");
                        dialog.setMessage("Please enable Google Text-To-Speech software and select prepared Voice.");

                        // Cancel Dialog
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Both dialog buttons switch it back off, which re-enters this
                                // listener and stores false.
                                voiceSwitch.setChecked(false);
                                dialogInterface.dismiss();
                            }
                        });

                        // Enable TTS
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Enable", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                voiceSwitch.setChecked(false);

                                Intent intent = new Intent();
                                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                // Opens the platform's speech-data installer.
                                startActivity(intent);

                                startTtsCheck();

                                // Set at once so the next tap saves the preference; the check
                                // started on the line before later overwrites it with the real
                                // result.
                                ttsAvailable = true;
                            }
                        });

                        dialog.show();
                    } else {
                        // Enable voice in Shared Preference
                        prefsEditor.putBoolean(HuntUtils.voiceEnabledKey, true);
                        // commit writes synchronously, so the flag is already in the preferences
                        // file that NotificationPublisher reads on its next broadcast.
                        prefsEditor.commit(); // commit changes
                    }

                } else {
                    // Disable voice in Shared Preference
                    prefsEditor.putBoolean(HuntUtils.voiceEnabledKey, false);
                    prefsEditor.commit(); // commit changes
                }
            }
        });

        // Show enabled voice switch if enabled
        if (prefs.getBoolean(HuntUtils.voiceEnabledKey, false))
            voiceSwitch.setChecked(true);


    }

    /**
     * Launches the platform's voice-data check; its result code is handled in onActivityResult
     * under TTS_REQUEST_CODE.
     */
    void startTtsCheck() {
        Intent intent = new Intent();
        intent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        startActivityForResult(intent, TTS_REQUEST_CODE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TTS_REQUEST_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                Log.d("TTS", "Enabled");

                ttsAvailable = true;
            } else {
                // Any other result code, including a cancelled check, marks speech as unavailable.
                ttsAvailable = false;
            }

        }

        // Every result, including the speech check, is also passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns on the client's debug logging and, once setup succeeds, asks for the inventory, whose
     * reply goes to purchaseListener.
     */
    public void initBilling() {
        billingClient.enableDebugLogging(true);
        billingClient.startSetup(new BillingClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (!billingResult.isSuccess()) {
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (billingClient == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                billingClient.queryInventoryAsync(purchaseListener);
            }
        });
    }

    public void doNothing() {

    }


    /**
     * A field initialiser, so the listener already exists when onCreate calls initBilling.
     */
    BillingClient.InventoryListener purchaseListener = new BillingClient.InventoryListener() {
        @Override
        public void onInventoryReceived(BillingResult result, Inventory inv) {
            // On failure nothing changes: stored subscriptions and ad visibility stay as they are.
            if (result.isFailure()) {
                return;
            }

            // Check if monthly or yearly purchase was made by the user
            String skuId = monthlySkuId;
            boolean hasPurchase = inv.hasPurchase(monthlySkuId);

            // Monthly is checked first, and skuId becomes yearly whenever monthly is not owned;
            // for example, owning only yearly gives skuId yearly and hasPurchase true.
            if (!hasPurchase) {
                skuId = yearlySkuId;
                hasPurchase = inv.hasPurchase(yearlySkuId);
            }


            // Subscription values to save
            ContentValues values = new ContentValues();
            values.put("name", skuId);
            values.put("subscription_date", utils.formatDate(utils.getDateTimePattern()));

            // Check whether user has subscription.................................................
            if (!hasPurchase) {
                // User hasn't made any purchases....................................................................
                database.deleteSubscriptions();
            } else {
                // Hide Advert, User has made purchases..............................................................
                adView.setVisibility(View.GONE);

                // Inserting only when the table is empty stops a new row being added on every
                // inventory reply; when neither SKU is owned, the other branch calls
                // deleteSubscriptions instead.
                if (!database.hasSubscriptions()) {
                    database.insertSubscription(values);
                }
            }
        }


    };
}
