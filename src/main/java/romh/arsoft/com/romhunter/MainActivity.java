/*
 * Shows the user's list of boss hunts, read from the local database in order of notify time, and
 * lets the user add, edit or delete entries through dialogs that hand the write to AsyncTasks and
 * then rebuild the list. Whether a subscription row exists in that database decides whether
 * banner, interstitial and rewarded-video ads are set up, and whether the floating widget starts
 * at once or only after a video. A billing purchase listener keeps that subscription row in step
 * with the store's purchases. The add and update dialogs share the dialog field and the
 * addDialogShowing, updateDialogShowing and editingMonsterHuntId flags, which are saved in
 * onSaveInstanceState and read back in onCreate to reopen the dialog after recreation. The ad
 * counter is kept in shared preferences, so an interstitial is shown on every second successful
 * save across launches.
 */
package romh.arsoft.com.romhunter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import romh.arsoft.com.romhunter.Services.FloatingWidgetService;

import unnamed.BillingClient;
import unnamed.BillingResult;
import unnamed.HuntAlarm;
import unnamed.HuntUtils;
import unnamed.Monster;
import unnamed.MonsterHuntDao;
import unnamed.PurchaseHistory;

/**
 * Serves as the navigation drawer's item listener, so drawer taps arrive in
 * onNavigationItemSelected and each ends by closing the drawer.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Helper used here for monster images, element colors, time and date patterns, opening the
     * store page and date formatting.
     */
    HuntUtils settings;
    View decorView;
    /**
     * Both come from the same preferences file named by HuntUtils.appTag, and they hold the ad
     * counter, notify-before position, in-game name and new-user flag.
     */
    SharedPreferences prefs;
    /**
     * Shared editor; showAddBossHuntDialog replaces it with a fresh editor of the same file before
     * saving, and every write here is followed by commit.
     */
    SharedPreferences.Editor prefsEditor;
    TextView addBossHuntButton;
    LinearLayout monsterHuntContainer;
    LinearLayout monsterHuntBlank;
    /**
     * Database access for hunts, monsters and subscription rows; it is created in onCreate before
     * any query or refresh runs.
     */
    MonsterHuntDao databaseHelper;
    /**
     * Holds the most recent add or update task; the delete task is started without being stored
     * here.
     */
    AsyncTask<String, Void, Boolean> runningTask = null;
    /**
     * True while the add dialog is open; it is written into the saved state so a rotation reopens
     * the dialog.
     */
    boolean addDialogShowing = false;
    /**
     * True while the update dialog is open; when saved as true, editingMonsterHuntId is saved with
     * it.
     */
    boolean updateDialogShowing = false;
    /**
     * Id of the hunt in the open update dialog, set at the end of showUpdateBossHuntDialog and
     * saved only while updateDialogShowing is true.
     */
    int editingMonsterHuntId = 0;
    /**
     * The current add or update dialog; each call to either show method replaces it, and onPause
     * dismisses whatever it holds.
     */
    Dialog dialog;
    /**
     * Set only in onCreate and only when no subscription row exists at that moment.
     */
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Set up twice: once in onCreate with a logging listener and again in checkSubscription, where
     * the purchase listener is attached.
     */
    BillingClient billingClient;
    /**
     * The value read from settings.getPublicKey and handed to the BillingClient constructor.
     */
    String storedValue;

    /**
     * Banner view that is made visible and loaded only for non-subscribers; purchaseListener hides
     * it when a purchase is found.
     */
    AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set by the interstitial listener when an ad is ready and cleared when it closes;
     * recordAdImpression shows the ad only while it is true.
     */
    private boolean interstitialLoaded = false;
    /**
     * Set when a rewarded video finishes loading and cleared when one closes; the Watch button
     * uses it to decide between showing and retrying.
     */
    private boolean rewardedVideoLoaded = false;

    /**
     * Running count of successful saves by non-subscribers, restored from preferences in onCreate
     * so the every-second cadence carries across launches.
     */
    private int adCounter = 0;
    /**
     * Request code for the overlay permission screen, matched in onActivityResult.
     */
    private static final int OVERLAY_REQUEST_CODE = 1222;
    private static final int OTHER_REQUEST_CODE = 555;

    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Counts Watch taps that found no loaded video; at 3 a reload is requested and at 5 the widget
     * starts anyway and the count goes back to 0.
     */
    private int widgetVideoAttempts = 0;


    //premium sku
    String monthlySubscriptionSku = "rom_premium_user_monthly_subscription";
    /**
     * Purchase product ids checked by purchaseListener, monthly first and yearly only when monthly
     * is absent.
     */
    String yearlySubscriptionSku = "rom_premium_user_yearly_subscription";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // onCreate reads this back and reopens the add dialog when it is true.
        outState.putBoolean("IS_ADDBOSSHUNT_DIALOG", addDialogShowing);

        outState.putBoolean("IS_UPDATEBOSSHUNT_DIALOG", updateDialogShowing);

        // The id matters only with an open update dialog, and onCreate reads it only in that case.
        if(updateDialogShowing){
            outState.putInt("MONSTER_HUNT_ID", editingMonsterHuntId);
        }

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // The banner is paused only when one exists; onResume plays it again under the same check.
        if(aerServBanner!=null)
        {
            aerServBanner.pause();
        }
        // A dialog still attached when the activity goes away would leak its window, so it is
        // closed here; the showing flags are left as they are, so a recreation that follows still
        // reopens it from the saved state.
        if(dialog!=null)
        {
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(aerServBanner!=null)
        {
            aerServBanner.play();
        }
        // The list is rebuilt on every resume, which picks up changes made on other screens; on
        // first launch this runs after the refresh already done in onCreate.
        refreshMonsterHuntList();
    }

    /**
     * Logs the Firebase instance ID token.
     */
    void logInstanceId()
    {
        // The token arrives asynchronously; on failure only a warning with the task's exception is
        // logged and nothing else depends on the result.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if(!task.isSuccessful())
                {
                    Log.w("FBB", "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                Log.d("FBB", token);
            }
        });
    }

    /**
     * Order matters here: databaseHelper, settings and prefs must exist before dialogs are
     * restored or the list is refreshed, and the list views must be found before
     * refreshMonsterHuntList runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        databaseHelper = new MonsterHuntDao(this);
        settings = new HuntUtils(this);
        decorView = getWindow().getDecorView();
        // Runs on every creation, before any query in this method.
        databaseHelper.resetTables();
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        prefs  = getSharedPreferences(HuntUtils.appTag, 0);
        prefsEditor = prefs.edit();
        // Restoring the saved count keeps the even-count interstitial rule going; for example a
        // stored 3 means the next successful save reaches 4 and shows an ad.
        adCounter = prefs.getInt(HuntUtils.adCounterKey,0);
        Log.d("ad_counter", adCounter+" counts");
        MobileAds.initialize(this,getString(R.string.MobileAds_app_id));
        adView = findViewById(R.id.adView);

        this.storedValue = this.settings.getPublicKey(HuntUtils.supportPhone);
        // The setup listener only logs the outcome; checkSubscription, called next, starts setup a
        // second time and only that listener registers purchaseListener.
        billingClient = new BillingClient(this,this.storedValue);
        billingClient.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if(!result.isSuccess())
                {
                    Log.d("INAPP","In-app Billing setup failed: " + result);
                }else{
                    Log.d("INAPP","Success");
                }
            }
        });
        checkSubscription();
        logInstanceId();

        //restores an add or update dialog that was open before the activity was recreated
        if (savedInstanceState != null) {
            // The add dialog is restored first; if the update flag is also set,
            // showUpdateBossHuntDialog then replaces the dialog field with the update dialog.
            addDialogShowing = savedInstanceState.getBoolean("IS_ADDBOSSHUNT_DIALOG", false);
            if(addDialogShowing){
                showAddBossHuntDialog();
            }
            updateDialogShowing = savedInstanceState.getBoolean("IS_UPDATEBOSSHUNT_DIALOG", false);
            if(updateDialogShowing){
                int huntId = savedInstanceState.getInt("MONSTER_HUNT_ID");
                // The saved hunt id and its monster row must still exist, because get(0) needs at
                // least one row from each query.
                HuntAlarm bossHunt = databaseHelper.queryMonsterHunts("Select * from MonsterHunt where id="+huntId).get(0);
                Monster monster = databaseHelper.queryMonsters("Select * from Monsters where id="+bossHunt.monsterId).get(0);
                showUpdateBossHuntDialog(bossHunt,monster);
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Tapping the add button opens the same dialog that is restored after rotation.
        addBossHuntButton = findViewById(R.id.addBossHunting);
        addBossHuntButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddBossHuntDialog();
            }
        });

        monsterHuntContainer = findViewById(R.id.monster_hunting_container);
        monsterHuntBlank = findViewById(R.id.monster_hunting_blank);
        refreshMonsterHuntList();

        // Checked once at launch: a subscription found later by purchaseListener only hides the
        // banner, and the interstitial and rewarded objects stay null if a subscription existed
        // here.
        if(!databaseHelper.hasSubscriptions())
        {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
            // Closing an interstitial uses it up, so the flag is cleared and a new load starts at
            // once, ready for the next even count.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    interstitialLoaded = false;
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                    Log.d("showwwads", "loaded");
                    interstitialLoaded = true;
                }
            });

            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            // Of these callbacks only loaded, closed and rewarded do work; a failed load leaves
            // rewardedVideoLoaded false, which the Watch button reports to the user.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    rewardedVideoLoaded =true;
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    // A closed video is used up, rewarded or not, so a new one is requested.
                    rewardedVideoLoaded = false;
                    loadRewardedVideoAd();
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // Starting the widget service also finishes this activity.
                    startFloatingWidgetService();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int i) {

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
            // Both ads start loading immediately so they may be ready by the first even save or
            // Watch tap.
            loadInterstitialAd();
            loadRewardedVideoAd();
        }

        // The rate dialog is a local variable, not the dialog field, so onPause does not close it
        // and the rotation flags do not cover it.
        RelativeLayout nav_rate = findViewById(R.id.nav_rate_us);
        nav_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_rate_us);
                TextView btnCancel = dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                LinearLayout rate_now = dialog.findViewById(R.id.rate_now);
                rate_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://play.google.com/store/apps/details?id=romh.arsoft.com.romhunter";
                        // settings.openUrl is handed the app's store page address.
                        settings.openUrl(url);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
    }
    private AerServInterstitial aerServInterstitial = null;
    boolean aerServReady = false;
    /**
     * Builds a preloading interstitial only while aerServReady is false; each such call replaces
     * the previous aerServInterstitial, even if its preload is still pending.
     */
    public void prepareAerServInterstitial()
    {
        if(!aerServReady)
        {
            AerServEventListener eventListener = new AerServEventListener() {
                @Override
                public void onAerServEvent(AerServEvent event, List args) {
                    // PRELOAD_READY marks the ad as ready, and AD_DISMISSED or AD_FAILED clear the
                    // flag so the next prepare call builds a new one; other events are ignored.
                    switch (event) {
                        case PRELOAD_READY:
                            aerServReady = true;
                            break;
                        case AD_DISMISSED:
                            aerServReady = false;
                            break;
                        case AD_FAILED:
                            aerServReady = false;
                            break;
                        default:
                            break;
                    }
                }
            };
            // Preload is turned on so the ad starts loading as soon as the interstitial is
            // constructed.
            AerServConfig config = new AerServConfig(this,getString(R.string.PLC_INTERSTITIAL))
                    .setEventListener(eventListener)
                    .setPreload(true);
            aerServInterstitial = new AerServInterstitial(config);
        }

    }

    /**
     * rewardedVideoAd is created in onCreate only for non-subscribers. It stays null when a
     * subscription existed at launch, even if the stored subscription was removed later.
     */
    private void loadRewardedVideoAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The null check keeps this call harmless for users who had a subscription at launch.
        if (rewardedVideoAd != null) rewardedVideoAd.loadAd(getString(R.string.ad_id_video),adRequest);
    }
    /**
     * Called only from onCreate and from onAdClosed, both of which run only after interstitialAd
     * has been created for a non-subscriber.
     */
    public void loadInterstitialAd()
    {
        Log.d("Requesting.Main","ads");
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Paused in onPause and played in onResume, in each case only when it is non-null.
     */
    AerServBanner aerServBanner;


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_open_fa) {
            // Starts the floating widget flow; the view argument is not read by
            // createFloatingWidget.
            createFloatingWidget(getWindow().getDecorView());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Settings, monster list and about screens open on top of this one, so it resumes
        // afterwards and onResume refreshes the list.
        if (id == R.id.nav_settings) {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_mvp_list) {
            Intent intent = new Intent(MainActivity.this, MonstersActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(MainActivity.this, About.class);
            startActivity(intent);
        } else if (id == R.id.nav_welcome) {
            // The new-user flag is committed before the welcome screen starts so that screen sees
            // it; finish removes this activity from the back stack.
            prefsEditor.putBoolean(HuntUtils.newUserKey,true);
            prefsEditor.commit();
            Intent intent = new Intent(MainActivity.this, WelcomeScreen.class);
            finish();
            startActivity(intent);
        }
        else if(id==R.id.nav_event)
        {
            // A local dialog, separate from the dialog field, so neither onPause nor the rotation
            // flags cover it.
            Dialog dialog = new Dialog(MainActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_event);
            TextView btnCancel = dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            EditText charName = dialog.findViewById(R.id.char_name);
            EditText email = dialog.findViewById(R.id.email);
            // Prefills the in-game name saved by an earlier send, or an empty string when none was
            // saved.
            charName.setText(prefs.getString(HuntUtils.ignKey,""));
            TextView btnSave = dialog.findViewById(R.id.btnSave);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only empty fields are rejected; a name or address of spaces passes this
                    // check.
                    if(charName.getText().toString().equalsIgnoreCase("") ||
                            email.getText().toString().equalsIgnoreCase(""))
                    {
                        Toast.makeText(MainActivity.this,"Please fill all fields",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The name is saved before sending, so the next open of this dialog prefills
                    // it.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(HuntUtils.ignKey,charName.getText().toString());
                    editor.commit();

                    firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                    Bundle params = new Bundle();
                    params.putString("item_id", "2");
                    params.putString("item_name", "PremiumEvent");
                    params.putString("content_type", "premEvent");
                    params.putString("value",charName.getText().toString()+"-"+email.getText().toString());
                    firebaseAnalytics.logEvent("select_content", params);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The entered address becomes the recipient of the invite message.
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "ROM Hunter Invite");
                    intent.putExtra(Intent.EXTRA_TEXT, "Good day!\n\n "+charName.getText().toString()+" is inviting you to use ROM Hunter used in MVP/MINI Boss Hunt Scheduling.\n Download the app at https://play.google.com/store/apps/details?id=romh.arsoft.com.romhunter \n\n Rgds, \nROM Hunter Team");

                    // The chooser lets the user pick a sending app; when no app can handle it, a
                    // toast reports that instead.
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


        // Reached for every item, including after finish in the welcome branch, so the drawer is
        // always closed and true is returned.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Rebuilds the list from scratch: all old rows are removed, hunts are read in ascending
     * notify_time, and each hunt's monster is looked up by id in a separate query.
     */
    public void refreshMonsterHuntList()
    {
        monsterHuntContainer.removeAllViews();
        ArrayList<HuntAlarm> monsterHunts = databaseHelper.queryMonsterHunts("Select * from MonsterHunt order by notify_time ASC ");
        // With no hunts the blank view replaces the container; with hunts the container shows even
        // if every monster lookup comes back empty.
        if(monsterHunts.size() > 0)
        {
            monsterHuntContainer.setVisibility(View.VISIBLE);
            monsterHuntBlank.setVisibility(View.GONE);

            for(int i = 0;i < monsterHunts.size();i++)
            {
                final HuntAlarm alarm = monsterHunts.get(i);
                ArrayList<Monster> monsters = databaseHelper.queryMonsters("Select * from Monsters where id="+alarm.monsterId);
                // A hunt whose monster row is not found is skipped; for example two hunts with one
                // missing monster give one row, and the blank view stays hidden.
                if(monsters.size() > 0)
                {
                    final Monster monster = monsters.get(0);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View view = inflater.inflate(R.layout.monster_hunting_list, null, false);
                    RelativeLayout monsterRow = view.findViewById(R.id.monster_row);
                    TextView monsterName = view.findViewById(R.id.monster_name);
                    TextView race = view.findViewById(R.id.race);
                    final TextView element = view.findViewById(R.id.element);
                    TextView size = view.findViewById(R.id.size);
                    TextView respawn_time = view.findViewById(R.id.respawn_time);
                    TextView notify_before = view.findViewById(R.id.notify_before);
                    ImageView monsterImage = view.findViewById(R.id.monster_image);
                    settings.setMonsterImage(monster.name,monsterImage);
                    monsterRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a row opens the update dialog for that hunt and its monster.
                            showUpdateBossHuntDialog(alarm,monster);
                        }
                    });
                    monsterName.setText(monster.name);
                    race.setText("("+monster.race+")");
                    element.setText(monster.element);
                    // getElementColor must return a string Color.parseColor accepts, such as
                    // #RRGGBB; anything else makes parseColor throw.
                    element.setTextColor(Color.parseColor(this.settings.getElementColor(monster.element)));
                    size.setText(monster.size);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarm.notifyTime);
                    // The pattern comes from settings and is formatted with UK locale in the
                    // device's default time zone, since Calendar.getInstance uses that zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(settings.getTimePattern(),Locale.UK);
                    respawn_time.setText("Respawn at "+dateFormat.format(calendar.getTime()));
                    // notifyBefore is shown as a number of minutes before the respawn time shown
                    // above it.
                    notify_before.setText("Notify "+alarm.notifyBefore+" minute(s) before respawn time");
                    monsterHuntContainer.addView(view);
                }
            }
        }
        else
        {
            monsterHuntContainer.setVisibility(View.GONE);
            monsterHuntBlank.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the edit dialog for one hunt, replaces the shared dialog field, and marks the update
     * dialog as showing for rotation.
     */
    void showUpdateBossHuntDialog(final HuntAlarm alarm, final Monster monster)
    {
        dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.update_delete_boss_hunt_dialog);

        Switch switchAutoHunt = dialog.findViewById(R.id.switchAutoHunt);
        switchAutoHunt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        TextView help_autohunt = dialog.findViewById(R.id.help_autohunt);
        help_autohunt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_help_autohunt);
                TextView btnCancel = dialog.findViewById(R.id.close);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        TextView help_refreshtime = dialog.findViewById(R.id.help_refreshtime);
        help_refreshtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_help_refresh_time);
                TextView btnCancel = dialog.findViewById(R.id.close);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // The choices are in descending order, so position p holds 3 − p minutes, for example
        // position 1 is 2 minutes.
        List<String> options = new ArrayList<String>();
        options.add("3");
        options.add("2");
        options.add("1");
        options.add("0");
        final Spinner spinnerNotifyBefore = dialog.findViewById(R.id.spinnerNotifyBefore);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options);
        spinnerNotifyBefore.setAdapter(dataAdapter);
        // settings.reverseIndex turns the hunt's stored minutes into a position in this descending
        // list.
        spinnerNotifyBefore.setSelection(settings.reverseIndex(alarm.notifyBefore));

        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the flag so a later rotation does not reopen the dialog.
                updateDialogShowing = false;
                dialog.dismiss();
            }
        });
        final EditText refreshTime = dialog.findViewById(R.id.refresh_time);
        // Prefilled with the hunt's current refresh time in minutes.
        refreshTime.setText(String.valueOf(alarm.refreshTime));
        final AutoCompleteTextView monsterName = dialog.findViewById(R.id.monster_name);
        monsterName.setText(monster.name);
        // auto_schedule is stored as 0 or 1, and any non-zero value turns the switch on.
        if(alarm.autoSchedule==0)
        {
            switchAutoHunt.setChecked(false);
        }
        else{
            switchAutoHunt.setChecked(true);
        }

        TextView btnSave = dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: empty, then not an integer, then not greater than
                // notify-before; each failure shows a toast and keeps the dialog open.
                if(refreshTime.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(MainActivity.this,"Please fill Refresh Time",Toast.LENGTH_SHORT).show();
                    return;
                }
                int refreshTimeMin = 0;
                try{
                    refreshTimeMin = Integer.parseInt(refreshTime.getText().toString());
                }
                catch(NumberFormatException e)
                {
                    Toast.makeText(MainActivity.this,"Invalid Refresh Time",Toast.LENGTH_SHORT).show();
                    return;
                }
                int notifyBeforeMin = Integer.parseInt(spinnerNotifyBefore.getSelectedItem().toString());
                // Notify-before is at least 0, so refresh must be at least 1; for example refresh
                // 3 with notify 3 is rejected, refresh 5 with notify 3 is accepted, and -1 is
                // always rejected.
                if(notifyBeforeMin>=refreshTimeMin)
                {
                    Toast.makeText(MainActivity.this,"Refresh time cannot be less than or equal to Notify time.",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The list position is saved, not the minutes, which is the form
                // showAddBossHuntDialog reads back as its default selection.
                prefsEditor.putString(HuntUtils.notifyBeforeKey,String.valueOf(spinnerNotifyBefore.getSelectedItemPosition()));
                prefsEditor.commit();

                // quotes are doubled so the name stays inside the SQL string literal
                ArrayList<Monster> monsters = databaseHelper.queryMonsters("Select * from Monsters where monster_name='"+monsterName.getText().toString().replace("'", "''")+"'");
                if(monsters.size() > 0) {
                    Monster updateBossHuntMonster = monsters.get(0);
                    ContentValues values = new ContentValues();
                    values.put("refresh_time", refreshTime.getText().toString());
                    values.put("notify_before", spinnerNotifyBefore.getSelectedItem().toString());
                    // date_created is the current time and notify_time is now plus the refresh
                    // minutes; for example a save at 10:00 with refresh 45 gives a notify_time of
                    // 10:45, which the list shows as the respawn time.
                    Calendar calendar = Calendar.getInstance();
                    values.put("date_created", calendar.getTimeInMillis());
                    calendar.add(Calendar.MINUTE, Integer.parseInt(refreshTime.getText().toString()));
                    values.put("notify_time", calendar.getTimeInMillis());
                    // The switch is stored as 1 when on and 0 when off.
                    if(switchAutoHunt.isChecked())
                    {
                        values.put("auto_schedule", 1);
                    }
                    else{
                        values.put("auto_schedule", 0);
                    }
                    // The task receives this dialog object itself, so it closes the right dialog
                    // even if the dialog field has been replaced by then.
                    runningTask = new UpdateBossHuntTask(updateBossHuntMonster,dialog,values,alarm.id);
                    runningTask.execute();
                }
                else{
                    Toast.makeText(MainActivity.this,"Monster does not exist",Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView btnDelete = dialog.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm != null) {
                    // Deletion runs in its own task, which clears the update flag and refreshes
                    // the list only when the delete succeeds.
                    DeleteBossHuntTask deleteBossHuntTask = new DeleteBossHuntTask(alarm,dialog);
                    deleteBossHuntTask.execute();
                }
            }
        });
        dialog.show();

        //for on orientation change
        updateDialogShowing = true;

        editingMonsterHuntId = alarm.id;
    }


    /**
     * Opens the dialog for a new hunt, replacing the shared dialog field and marking the add
     * dialog as showing for rotation.
     */
    void showAddBossHuntDialog()
    {
        dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.add_boss_hunt_dialog);

        // With cancel disabled, only the Cancel button or a successful save closes this dialog,
        // and both clear addDialogShowing.
        dialog.setCancelable(false);

        Switch switchAutoHunt = dialog.findViewById(R.id.switchAutoHunt);
        switchAutoHunt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        TextView help_autohunt = dialog.findViewById(R.id.help_autohunt);
        help_autohunt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_help_autohunt);
                TextView btnCancel = dialog.findViewById(R.id.close);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        TextView help_refreshtime = dialog.findViewById(R.id.help_refreshtime);
        help_refreshtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_help_refresh_time);
                TextView btnCancel = dialog.findViewById(R.id.close);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // The same preferences file as prefs, read here for the last chosen notify-before
        // position.
        SharedPreferences sharedPrefs = getSharedPreferences(HuntUtils.appTag, 0);

        List<String> options = new ArrayList<String>();
        options.add("3");
        options.add("2");
        options.add("1");
        options.add("0");
        final Spinner spinnerNotifyBefore = dialog.findViewById(R.id.spinnerNotifyBefore);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, options);
        spinnerNotifyBefore.setAdapter(dataAdapter);

        // The saved value is a position from an earlier save, in the range 0 to 3; when nothing is
        // saved, the spinner keeps its first entry, which is 3 minutes.
        String notify_before = sharedPrefs.getString(HuntUtils.notifyBeforeKey,"");
        if(!notify_before.equalsIgnoreCase(""))
        {
            int notifyBefore = Integer.parseInt(notify_before);
            spinnerNotifyBefore.setSelection(notifyBefore);
        }



        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialogShowing = false;
                dialog.dismiss();
            }
        });
        final EditText refreshTime = dialog.findViewById(R.id.refresh_time);

        final AutoCompleteTextView monsterName = dialog.findViewById(R.id.monster_name);
        final TextView monsterPickerIcon = dialog.findViewById(R.id.ic_monsters);
        // The monster is chosen from the picker; tapping the name field forwards to the icon, so
        // both open the same picker.
        monsterPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonsterPicker(monsterName);
            }
        });
        monsterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monsterPickerIcon.performClick();
            }
        });
        TextView btnSave = dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A monster must be chosen before the refresh time is checked; the later checks
                // are the same as in the update dialog.
                if(monsterName.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(MainActivity.this,"Select Monster first",Toast.LENGTH_SHORT).show();
                    return;
                }
                else if(refreshTime.getText().toString().equalsIgnoreCase(""))
                {
                    Toast.makeText(MainActivity.this,"Please fill Refresh Time",Toast.LENGTH_SHORT).show();
                    return;
                }
                int refreshTimeMin = 0;
                try{
                    refreshTimeMin = Integer.parseInt(refreshTime.getText().toString());
                }
                catch(NumberFormatException e)
                {
                    Toast.makeText(MainActivity.this,"Invalid Refresh Time",Toast.LENGTH_SHORT).show();
                    return;
                }
                int notifyBeforeMin = Integer.parseInt(spinnerNotifyBefore.getSelectedItem().toString());
                if(notifyBeforeMin>=refreshTimeMin)
                {
                    Toast.makeText(MainActivity.this,"Refresh time cannot be less than or equal to Notify time.",Toast.LENGTH_SHORT).show();
                    return;
                }

                // A fresh editor from sharedPrefs replaces the shared prefsEditor and then saves
                // the chosen position.
                prefsEditor = sharedPrefs.edit();
                prefsEditor.putString(HuntUtils.notifyBeforeKey,String.valueOf(spinnerNotifyBefore.getSelectedItemPosition()));
                prefsEditor.commit();
                // quotes are doubled so the name stays inside the SQL string literal
                ArrayList<Monster> monsters = databaseHelper.queryMonsters("Select * from Monsters where monster_name='"+monsterName.getText().toString().replace("'", "''")+"'");
                if(monsters.size() > 0){
                    Monster monster = monsters.get(0);
                    ContentValues values = new ContentValues();
                    // Unlike the update dialog, the monster id goes into the row here, linking the
                    // hunt to its monster.
                    values.put("monster_id", monster.id);
                    values.put("refresh_time", refreshTime.getText().toString());
                    values.put("notify_before", spinnerNotifyBefore.getSelectedItem().toString());
                    Calendar calendar = Calendar.getInstance();
                    values.put("date_created", calendar.getTimeInMillis());
                    calendar.add(Calendar.MINUTE, Integer.parseInt(refreshTime.getText().toString()));
                    values.put("notify_time", calendar.getTimeInMillis());
                    if(switchAutoHunt.isChecked())
                    {
                        values.put("auto_schedule", 1);
                    }
                    else{
                        values.put("auto_schedule", 0);
                    }
                    // The task gets this dialog object to close once the insert succeeds.
                    runningTask = new AddBossHuntTask(monster,dialog,values);
                    runningTask.execute();
                }
                else{
                    Toast.makeText(MainActivity.this,"Monster does not exist",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();

        //for capturing events on orientation change
        addDialogShowing = true;
    }

    /**
     * Lists every monster by ascending level in a local dialog; tapping a row copies that
     * monster's name into the given field and closes the picker, and an empty table still shows an
     * empty dialog.
     */
    void showMonsterPicker(final AutoCompleteTextView monsterName)
    {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_monster_picker);
        LinearLayout monsterContainer = dialog.findViewById(R.id.monsters_container);
        ArrayList<Monster> monsters = databaseHelper.queryMonsters("Select * from Monsters order by level ASC");
        if(monsters.size() > 0)
        {
            monsterContainer.removeAllViews();
            for(int i = 0;i < monsters.size();i++)
            {
                final Monster monster = monsters.get(i);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View view = inflater.inflate(R.layout.monsters_picker_list, null, false);
                RelativeLayout monsterRow = view.findViewById(R.id.monster_row);
                TextView monsterNameText = view.findViewById(R.id.monster_name);
                ImageView monster_image = view.findViewById(R.id.monster_image);
                TextView levelText = view.findViewById(R.id.level);
                monsterNameText.setText(monster.name);
                levelText.setText(monster.level+"");
                settings.setMonsterImage(monster.name,monster_image);

                monsterRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        monsterName.setText(monster.name);
                        dialog.dismiss();
                    }
                });

                monsterContainer.addView(view);
            }
        }
        dialog.show();
    }

    /**
     * Called after each successful add or update; only non-subscribers are counted, and the
     * counter is committed before the parity check so the count survives a crash or exit.
     */
    void recordAdImpression()
    {
        if(!databaseHelper.hasSubscriptions()) {
            adCounter = adCounter + 1;
            prefsEditor.putInt(HuntUtils.adCounterKey, adCounter);
            prefsEditor.commit();
            Log.d("AD_COUNTER", adCounter + " counts / 2");
            // On even counts an interstitial is shown if one is loaded, for example counts 2 and 4
            // but not 3; either way the other interstitial is prepared.
            if (adCounter % 2 == 0) {
                // interstitialAd stays null if a subscription existed at launch and was removed
                // later, and the null check covers that case.
                if (interstitialAd != null && interstitialLoaded) {
                    interstitialAd.show();
                    prepareAerServInterstitial();
                } else {
                    prepareAerServInterstitial();
                }
            }
        }
    }
    /**
     * From Android M on, drawing over other apps needs the overlay permission, so the user is sent
     * to the system screen and the flow continues in onActivityResult; older versions and already
     * granted users go straight to the dialog.
     */
    public void createFloatingWidget(View v)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        }
        else {
            showFloatingWidgetDialog();
        }
    }
    /**
     * Subscribers start the widget at once; others are asked to watch a rewarded video first.
     */
    void showFloatingWidgetDialog()
    {
        if(this.databaseHelper.hasSubscriptions())
        {
            startFloatingWidgetService();
        }
        else{
            final Dialog dialog = new Dialog(MainActivity.this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_floating_widget);
            TextView btnCancel = dialog.findViewById(R.id.close);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            TextView btnWatch = dialog.findViewById(R.id.watch);
            btnWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rewardedVideoLoaded becomes true only through the listener on a created ad,
                    // so show is reached only when rewardedVideoAd exists.
                    if(rewardedVideoLoaded)
                    {
                        dialog.dismiss();
                        rewardedVideoAd.show();
                    }
                    else{
                        Toast.makeText(MainActivity.this,"No video yet. Please try again.",Toast.LENGTH_SHORT).show();
                        // Traced by tap: taps 1 and 2 show the toast, tap 3 also requests a new
                        // video, tap 4 only toasts, and tap 5 resets the count, closes the dialog
                        // and starts the widget without a video.
                        widgetVideoAttempts = widgetVideoAttempts + 1;
                        if(widgetVideoAttempts >= 5){
                            widgetVideoAttempts = 0;
                            dialog.dismiss();
                            startFloatingWidgetService();
                        }else if(widgetVideoAttempts==3)
                        {
                            loadRewardedVideoAd();
                        }
                    }
                }
            });

            dialog.show();
        }
    }
    /**
     * Starts the floating widget service and finishes this activity, so the next time it is opened
     * it goes through onCreate again.
     */
    private void startFloatingWidgetService()
    {
        Log.d("Float","here");
        // start the service
        startService(new Intent(MainActivity.this, FloatingWidgetService.class));
        finish();
    }
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay permission request is handled here; every other request code goes to
        // the superclass.
        if (requestCode == OVERLAY_REQUEST_CODE)
        {
            // The settings screen always returns RESULT_CANCELED, so the granted permission itself
            // decides. Without it this returns silently.
            if (Settings.canDrawOverlays(this))
            {
                // Goes on to the same subscriber check and video dialog as a user who already had
                // the permission.
                showFloatingWidgetDialog();
            }
        }
        else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void checkSubscription()
    {
        final String publicKey = this.storedValue;
        // Retry is turned on before the second setup call, and it applies to that call.
        billingClient.setRetry(true);
        billingClient.startSetup(new BillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // If setup fails, no purchase listener is attached, so the stored subscription
                // rows stay as they were.
                if (!result.isSuccess()) {
                    return;
                }
                if(billingClient == null)
                {
                    return;
                }
                // From here on, purchase updates reach purchaseListener, which writes or removes
                // the subscription row.
                billingClient.addPurchaseListener(purchaseListener);
            }
        });
    }

    public void refreshActivity()
    {
    }

    /**
     * Keeps the subscription table in step with the store's purchases; nothing changes when the
     * result has an error.
     */
    BillingClient.PurchaseListener purchaseListener = new BillingClient.PurchaseListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, PurchaseHistory purchases) {
            if(!result.hasError())
            {
                String subscriptionName = monthlySubscriptionSku;
                boolean monthlyPurchase = purchases.hasPurchase(monthlySubscriptionSku);
                boolean yearlyPurchase = false;
                // The yearly id is checked only when no monthly purchase exists, so the name is
                // the yearly id whenever monthly is absent, even if neither is owned.
                if(!monthlyPurchase)
                {
                    subscriptionName = yearlySubscriptionSku;
                    yearlyPurchase = purchases.hasPurchase(yearlySubscriptionSku);
                }
                // True when either purchase is owned: monthly yes gives true, monthly no with
                // yearly yes gives true, and neither gives false.
                boolean hasPurchaseItem = monthlyPurchase ? true : (yearlyPurchase ? true : false);
                ContentValues values = new ContentValues();
                values.put("name", subscriptionName);

                // The date is formatted by settings with its date-time pattern.
                values.put("subscription_date", settings.formatDate(settings.getDateTimePattern()));
                // Without either purchase, every subscription row is deleted, so ads come back
                // from the next launch onward.
                if(!hasPurchaseItem) {
                    databaseHelper.deleteSubscriptions();
                }
                else{
                    // Only the banner is hidden at once; the interstitial and rewarded objects set
                    // up at launch are left in place, and a row is inserted only when none exists,
                    // so repeated updates do not add duplicates.
                    adView.setVisibility(View.GONE);
                    if(!databaseHelper.hasSubscriptions()) {
                        databaseHelper.insertSubscription(values);
                    }
                }
            }
        }
    };
    /**
     * Inserts a new hunt row away from the UI thread; onPreExecute and onPostExecute run on the UI
     * thread around the insert.
     */
    class AddBossHuntTask extends AsyncTask<String,Void,Boolean> {
        Monster monster;
        Dialog dialog;
        ContentValues values;
        public AddBossHuntTask(Monster monster, Dialog dialog,ContentValues values)
        {
            this.monster = monster;
            this.dialog = dialog;
            this.values = values;
        }

        @Override
        protected void onPreExecute()
        {
            // Hides the keyboard before the write so it is gone when the dialog closes.
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return insertHunt(params);
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            showResult(success);
        }

        protected void showResult(Boolean success)
        {
            if(success)
            {
                // On success the ad counter is advanced first, then the flag is cleared, the
                // dialog closed and the list rebuilt.
                recordAdImpression();
                addDialogShowing = false;
                dialog.dismiss();
                Toast.makeText(MainActivity.this,"You have added "+monster.name+" in hunting list.",Toast.LENGTH_SHORT).show();
                refreshMonsterHuntList();
            }
            else
            {
                // On failure the dialog stays open with the user's input so the save can be tried
                // again.
                Toast.makeText(MainActivity.this,"Unable to hunt MVP/Mini Boss.",Toast.LENGTH_SHORT).show();
            }
        }

        protected Boolean insertHunt(String... params)
        {
            // A positive return from the insert counts as success; zero or a negative value counts
            // as failure.
            long inserted = databaseHelper.insertMonsterHunt(values);
            if(inserted > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Writes the edited values to the row with the given hunt id, then updates the UI the same way
     * the add task does.
     */
    class UpdateBossHuntTask extends AsyncTask<String,Void,Boolean> {
        Monster monster;
        Dialog dialog;
        ContentValues values;
        int huntId;
        public UpdateBossHuntTask(Monster monster,Dialog dialog,ContentValues values,int huntId)
        {
            this.monster = monster;
            this.dialog = dialog;
            this.values = values;
            this.huntId = huntId;
        }

        @Override
        protected void onPreExecute()
        {
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return updateHunt(params);
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            showResult(success);
        }

        protected void showResult(Boolean success)
        {
            if(success)
            {
                recordAdImpression();
                // Clearing the flag before closing keeps a later rotation from reopening the
                // update dialog.
                updateDialogShowing = false;
                dialog.dismiss();
                Toast.makeText(MainActivity.this,"You have updated "+monster.name+" in hunting list.",Toast.LENGTH_SHORT).show();
                refreshMonsterHuntList();
            }
            else
            {
                // The dialog stays open on failure so the edit can be retried.
                Toast.makeText(MainActivity.this,"Unable to hunt MVP/Mini Boss.",Toast.LENGTH_SHORT).show();
            }
        }

        protected Boolean updateHunt(String... params)
        {
            // A positive return from the update counts as success; zero means no row changed and
            // is treated as failure.
            long updated = databaseHelper.updateMonsterHunt(values,huntId);
            if(updated > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Removes one hunt by id; unlike add and update, a successful delete does not count toward the
     * ad counter.
     */
    class DeleteBossHuntTask extends AsyncTask<String,Void,Boolean> {
        HuntAlarm monsterHunt;
        Dialog dialog;

        public DeleteBossHuntTask(HuntAlarm monsterHunt,Dialog dialog)
        {
            this.monsterHunt = monsterHunt;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute()
        {
            InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteHunt(params);
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            showResult(success);
        }

        protected void showResult(Boolean success)
        {
            if(success)
            {
                // Delete is offered only in the update dialog, so success clears that dialog's
                // flag.
                updateDialogShowing = false;
                dialog.dismiss();
                Toast.makeText(MainActivity.this,"You have successfully delete record from your list.",Toast.LENGTH_SHORT).show();
                refreshMonsterHuntList();
            }
            else
            {
                Toast.makeText(MainActivity.this,"Unable to delete record.",Toast.LENGTH_SHORT).show();
            }
        }

        protected Boolean deleteHunt(String... params)
        {
            // A positive return counts as success; zero means no row matched the id, and the
            // dialog stays open.
            long deleted = databaseHelper.deleteMonsterHunt(monsterHunt.id);
            if(deleted > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }
}
