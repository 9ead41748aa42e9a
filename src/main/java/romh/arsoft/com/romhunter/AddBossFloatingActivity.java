/*
 * Lets the user add a boss hunt to the database from a dialog shown over a floating widget, then
 * restarts FloatingWidgetService and closes itself. onCreate prepares the database helper,
 * preferences and, for users without subscriptions, an interstitial ad, then opens the hunt dialog
 * unless restored state says it was closed. The Save button checks the input, looks up the chosen
 * monster by name and passes a ContentValues row to AddBossTask. The task inserts the row off the
 * UI thread, reports the result and finishes the activity. The dialogShown flag is shared by the
 * lifecycle callbacks and decides when the dialog is reopened.
 */
package romh.arsoft.com.romhunter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServEventListener;
import com.aerserv.sdk.AerServInterstitial;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import romh.arsoft.com.romhunter.Services.FloatingWidgetService;

import unnamed.HuntAlarm;
import unnamed.HuntUtils;
import unnamed.Monster;
import unnamed.MonsterHuntDao;

public class AddBossFloatingActivity extends Activity {


    MonsterHuntDao database;
    HuntUtils utils;
    View decorView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * The hunt dialog built by showHuntDialog; onPause dismisses it and onResume shows it again
     * while dialogShown is still true.
     */
    Dialog dialog;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the flag is saved, not the typed values, so a recreated activity shows a fresh,
        // empty hunt dialog.
        outState.putBoolean("IS_ADDBOSSHUNT_DIALOG", dialogShown);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // dialogShown is left untouched here, so onResume and onSaveInstanceState still treat the
        // dialog as open.
        if (dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows again the dialog that onPause dismissed when this same activity comes back.
        if (dialog != null && dialogShown && !dialog.isShowing()) {
            dialog.show();
        }
    }

    AsyncTask<String, Void, Boolean> addTask = null;
    /**
     * True from the moment showHuntDialog displays the dialog until Cancel or a successful save
     * clears it.
     */
    boolean dialogShown = false;

    private InterstitialAd interstitialAd;
    /**
     * Number of successful hunt saves made without a subscription, kept in preferences under
     * HuntUtils.adCounterKey so it survives restarts.
     */
    int adCounter = 0;
    /**
     * Set by the AdListener once an interstitial has finished loading; incrementAdCounter only
     * shows the ad while this is true.
     */
    private boolean adLoaded = false;

    boolean aerServReady = false;
    private AerServInterstitial aerServAd = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_add_boss);
        database = new MonsterHuntDao(this);
        utils = new HuntUtils(this);
        decorView = getWindow().getDecorView();
        prefs = getSharedPreferences(HuntUtils.appTag, 0);
        prefsEditor = prefs.edit();

        // Restores the persisted count before any save can increment it.
        adCounter = prefs.getInt(HuntUtils.adCounterKey, 0);

        MobileAds.initialize(this, getString(R.string.MobileAds_app_id));
        // The interstitial is created only when hasSubscriptions returns false, so interstitialAd
        // stays null for users with a subscription.
        if (!database.hasSubscriptions()) {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // After the user closes an ad the next one is requested at once, so one is
                    // already loaded for the following save.
                    adLoaded = false;
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded() {
                    Log.d("showwwads", "loaded");
                    adLoaded = true;
                }
            });

            loadInterstitialAd();
        }


        // A fresh launch always opens the dialog; after recreation it opens only if it was visible
        // when the state was saved.
        if (savedInstanceState != null) {
            dialogShown = savedInstanceState.getBoolean("IS_ADDBOSSHUNT_DIALOG", false);
            if (dialogShown) {
                showHuntDialog();
            }
        } else {
            showHuntDialog();
        }
    }




    public void loadAerServAd(){
        if (!aerServReady){
            AerServEventListener aerservListener = new AerServEventListener() {
                @Override
                public void onAerServEvent(AerServEvent aerServEvent, List<Object> list) {
                    switch (aerServEvent){
                        case PRELOAD_READY:
                            aerServReady = true;
                            break;
                        case AD_DISMISSED:
                            aerServReady = false;
                            break;
                        case AD_FAILED:
                            aerServReady = false;
                            break;

                    }
                }
            };

            AerServConfig config = new AerServConfig(this, getString(R.string.PLC_INTERSTITIAL)).setEventListener(aerservListener).setPreload(true);

            aerServAd = new AerServInterstitial(config);
        }
    }


    public void loadInterstitialAd() {
        Log.d("Requesting.Main", "ads");
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * Called after each successful insert: it bumps and commits the counter, then shows the loaded
     * ad or, if none is ready, requests one for next time.
     */
    void incrementAdCounter() {
        if (!database.hasSubscriptions()) {
            ++adCounter;
            prefsEditor.putInt(HuntUtils.adCounterKey, adCounter);
            prefsEditor.commit();
            Log.d("AD_COUNTER", adCounter + " counts / 2");

            if (interstitialAd != null && adLoaded) {
                interstitialAd.show();

            } else {
                loadInterstitialAd();
            }
        }
    }

    void showHuntDialog() {

        // Enforces the limit before any UI is built: with five or more stored hunts the user gets
        // a message, the widget service is restarted and the activity finishes without a dialog.
        ArrayList<HuntAlarm> hunts = database.queryMonsterHunts("Select * from MonsterHunt  ");
        if (hunts!=null){
            if (hunts.size()>=5){
                Toast.makeText(this, "You have reached maximum monsters to hunt. Be a Premium User to get unlimited hunting.", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, FloatingWidgetService.class);
                startService(intent);
                finish();
                return;
            }
        }

        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(R.layout.add_boss_hunt_dialog);
        // Back presses and outside touches cannot close the dialog, so it only closes through
        // Cancel, a successful save, or onPause.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Places the dialog at the left edge and clears the dim flag, so the content behind it
        // stays fully visible.
        wlp.gravity = Gravity.LEFT;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);


        final Switch autoHuntSwitch = dialog.findViewById(R.id.switchAutoHunt);
        autoHuntSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });


        TextView helpAutoHunt = dialog.findViewById(R.id.help_autohunt);
        helpAutoHunt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog helpDialog = new Dialog(AddBossFloatingActivity.this);
                helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                helpDialog.setContentView(R.layout.dialog_help_autohunt);

                TextView btnClose = helpDialog.findViewById(R.id.close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });

                helpDialog.show();
            }
        });


        TextView helpRefresh = dialog.findViewById(R.id.help_refreshtime);
        helpRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog helpDialog = new Dialog(AddBossFloatingActivity.this);
                helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                helpDialog.setContentView(R.layout.dialog_help_refresh_time);

                TextView btnClose = helpDialog.findViewById(R.id.close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helpDialog.dismiss();
                    }
                });

                helpDialog.show();
            }
        });

        // Opens the same preferences file as prefs; the notify-before choice is remembered here.
        final SharedPreferences romhPrefs = getSharedPreferences(HuntUtils.appTag, 0);
        List<String> notifyBeforeList = new ArrayList<>();
        notifyBeforeList.add("3");
        notifyBeforeList.add("2");
        notifyBeforeList.add("1");
        notifyBeforeList.add("0");
        final Spinner spinnerNotifyBefore = dialog.findViewById(R.id.spinnerNotifyBefore);
        spinnerNotifyBefore.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, notifyBeforeList));

        // The stored value is a spinner position, not minutes. For example, choosing "1" saves
        // "2", and the next time the dialog opens setSelection(2) shows "1" again. An empty string
        // means nothing has been saved yet, and the spinner keeps its first entry, "3".
        String notifyBefore = romhPrefs.getString(HuntUtils.notifyBeforeKey, "");
        if (!notifyBefore.equalsIgnoreCase(""))
            spinnerNotifyBefore.setSelection(Integer.parseInt(notifyBefore));

        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShown = false;
                dialog.dismiss();
                // Cancel returns to the floating widget the same way a finished save does: restart
                // the service, then finish.
                Intent intent = new Intent(AddBossFloatingActivity.this, FloatingWidgetService.class);
                startService(intent);
                finish();
            }
        });
        final EditText refreshTime = dialog.findViewById(R.id.refresh_time);

        final AutoCompleteTextView monsterName = dialog.findViewById(R.id.monster_name);

        final TextView monsterPickerIcon = dialog.findViewById(R.id.ic_monsters);
        monsterPickerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonsterPicker(monsterName);
            }
        });

        // Tapping the text field opens the picker as well, so the name is normally chosen from the
        // list rather than typed.
        monsterName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monsterPickerIcon.performClick();
            }
        });

        TextView btnSave = dialog.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs in order: name present, refresh time present, refresh time
                // numeric, then refresh time greater than notify-before. Each failure shows a
                // toast and leaves the dialog open.
                if (monsterName.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(AddBossFloatingActivity.this, "Select Monster first", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (refreshTime.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(AddBossFloatingActivity.this, "Please fill Refresh Time", Toast.LENGTH_SHORT).show();
                    return;
                }
                int refreshTimeMin = 0;
                try {
                    refreshTimeMin = Integer.parseInt(refreshTime.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(AddBossFloatingActivity.this, "Invalid Refresh Time", Toast.LENGTH_SHORT).show();
                    return;
                }
                int notifyBeforeMin = Integer.parseInt(spinnerNotifyBefore.getSelectedItem().toString());
                // The refresh time must be strictly greater than the notify-before minutes. For
                // example, a refresh of 3 with notify 3 is rejected, while a refresh of 4 with
                // notify 3 is accepted.
                if (notifyBeforeMin >= refreshTimeMin) {
                    Toast.makeText(AddBossFloatingActivity.this, "Refresh time cannot be less than or equal to Notify time.", Toast.LENGTH_SHORT).show();
                    return;
                }
                prefsEditor = romhPrefs.edit();
                // The preference is written only after every check has passed, so a rejected save
                // does not change the remembered choice.
                prefsEditor.putString(HuntUtils.notifyBeforeKey, String.valueOf(spinnerNotifyBefore.getSelectedItemPosition()));
                prefsEditor.commit();

                // Quotes are doubled so the name stays inside the SQL string literal
                String query = "Select * from Monsters where monster_name='" + monsterName.getText().toString().replace("'", "''") + "'";
                ArrayList<Monster> monsters = database.queryMonsters(query);
                // The name must match a row exactly; if several rows match, the first one returned
                // is used.
                if (monsters.size() > 0) {
                    Monster monster = monsters.get(0);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("monster_id",monster.id);
                    contentValues.put("refresh_time",refreshTime.getText().toString());
                    // Unlike the preference, the row stores the spinner's text, which is the
                    // number of minutes itself.
                    contentValues.put("notify_before",spinnerNotifyBefore.getSelectedItem().toString());

                    Calendar calendar =Calendar.getInstance();
                    contentValues.put("date_created",calendar.getTimeInMillis());
                    // notify_time is the creation time plus the refresh minutes; a refresh time of
                    // 30 gives a notify_time 30 minutes after date_created.
                    calendar.add(Calendar.MINUTE,Integer.parseInt(refreshTime.getText().toString()));
                    contentValues.put("notify_time",calendar.getTimeInMillis());
                    if(autoHuntSwitch.isChecked())
                        contentValues.put("auto_schedule",1);
                    else
                        contentValues.put("auto_schedule",0);

                    // The hunt dialog is passed in so that the task can dismiss it after a
                    // successful insert.
                    addTask = new AddBossTask(monster, dialog, contentValues);
                    addTask.execute();
                } else {
                    Toast.makeText(AddBossFloatingActivity.this, "Monster does not exist", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // dialogShown is set only after show(), so the early return for the hunt limit leaves it
        // false.
        dialog.show();
        dialogShown = true;
    }

    /**
     * Lists every monster ordered by level in its own dialog; tapping a row copies that monster's
     * name into monsterNameInput and closes the picker.
     */
    void showMonsterPicker(final AutoCompleteTextView monsterNameInput) {
        // This local dialog hides the field of the same name, so dismissing it inside the row
        // listener closes only the picker, not the hunt dialog.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_monster_picker);

        LinearLayout monstersList = dialog.findViewById(R.id.monsters_container);
        ArrayList<Monster> monsters = database.queryMonsters("Select * from Monsters order by level ASC");
        if (monsters.size() > 0) {
            // Clears any placeholder views in the layout before one inflated row is added per
            // monster; if the query returns nothing, the container keeps its layout content.
            monstersList.removeAllViews();
            for (int m = 0; m < monsters.size(); m++) {
                final Monster monster = monsters.get(m);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.monsters_picker_list, null, false);

                RelativeLayout monsterContainer = view.findViewById(R.id.monster_row);
                TextView monsterName = view.findViewById(R.id.monster_name);
                ImageView monsterImage = view.findViewById(R.id.monster_image);
                TextView monsterLevel = view.findViewById(R.id.level);

                monsterName.setText(monster.name);
                monsterLevel.setText(monster.level + "");
                utils.setMonsterImage(monster.name, monsterImage);

                monsterContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        monsterNameInput.setText(monster.name);
                        dialog.dismiss();
                    }
                });
                monstersList.addView(view);
            }
        }
        dialog.show();
    }


    /**
     * Inserts the prepared hunt row on a background thread, then reports the outcome on the UI
     * thread. Its fields are fixed in the constructor.
     */
    class AddBossTask extends AsyncTask<String, Void, Boolean> {

        Monster monster;
        Dialog dialog;
        ContentValues values;

        public AddBossTask(Monster monster, Dialog dialog, ContentValues values) {
            this.monster = monster;
            this.dialog = dialog;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            // Hides the keyboard before the insert starts, using the activity's decor view window
            // token.
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return insertHunt(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            showResult(aBoolean);
        }

        protected Boolean insertHunt(String... strings) {
            // insertMonsterHunt returns a row id, and any value above zero counts as success.
            long inserted = database.insertMonsterHunt(values);
            if (inserted > 0)
                return true;
            else
                return false;
        }

        /**
         * On success the ad counter is advanced, the hunt dialog is closed and a confirmation
         * toast is shown. On failure only an error toast appears.
         */
        protected void showResult(Boolean success) {
            if (success) {
                incrementAdCounter();
                dialogShown = false;
                dialog.dismiss();
                Toast.makeText(AddBossFloatingActivity.this, "You have added "+ monster.name  +" in hunting list.", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(AddBossFloatingActivity.this, "Unable to hunt MVP/Mini Boss.", Toast.LENGTH_SHORT).show();
            }
            // This runs whether or not the insert succeeded, so the activity always returns to the
            // floating widget after a save attempt.
            Intent intent = new Intent(AddBossFloatingActivity.this, FloatingWidgetService.class);
            startService(intent);
            finish();
        }
    }
}
