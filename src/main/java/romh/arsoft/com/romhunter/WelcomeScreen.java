/*
 * Three-step introduction whose display is decided by the HuntUtils.newUserKey flag in shared
 * preferences. A stored false sends the user straight to MainActivity. The skip and finish buttons
 * both store false before doing the same, so the screen appears only until one of them is pressed.
 * Next and back buttons move between the three step layouts by hiding one and showing its
 * neighbour.
 */
package romh.arsoft.com.romhunter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.MonsterHuntDao;
import unnamed.HuntUtils;

public class WelcomeScreen extends AppCompatActivity {
    MonsterHuntDao database;
    HuntUtils utils;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    TextView skipButton;
    TextView nextButton1;
    TextView backButton2;
    TextView nextButton2;
    TextView backButton3;
    TextView finishButton;

    LinearLayout step1Layout;
    LinearLayout step2Layout;
    LinearLayout step3Layout;

    View decorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_screen);

        // Getting Instances.........................................................................
        database = new MonsterHuntDao(WelcomeScreen.this);
        utils = new HuntUtils(WelcomeScreen.this);

        decorView = WelcomeScreen.this.getWindow().getDecorView();

        // SharedPreferences......................................................................
        prefs = getSharedPreferences(HuntUtils.appTag, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Check if old user or new user......................................................
        if (!prefs.getBoolean(HuntUtils.newUserKey, true)) {
            Intent intent = new Intent(WelcomeScreen.this, MainActivity.class);
            // Finishing before the launch keeps this screen out of the back stack once
            // MainActivity opens.
            finish();
            startActivity(intent);
        }

        //........................................................................................
        skipButton = findViewById(R.id.skip1);
        nextButton1 = findViewById(R.id.next1);
        backButton2 = findViewById(R.id.back2);
        nextButton2 = findViewById(R.id.next2);
        backButton3 = findViewById(R.id.back3);
        finishButton = findViewById(R.id.finish);

        step1Layout = findViewById(R.id.step1);
        step2Layout = findViewById(R.id.step2);
        step3Layout = findViewById(R.id.step3);

        // Skips the remaining steps but records the same flag as finish, so the introduction is
        // not shown again.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set pref value to false
                prefsEditor.putBoolean(HuntUtils.newUserKey, false);
                // commit writes synchronously, so the flag is stored before MainActivity starts
                // and the next launch skips this screen.
                prefsEditor.commit(); // commit changes

                Intent intent = new Intent(WelcomeScreen.this, MainActivity.class);
                finish();
                startActivity(intent);
            }
        });

        // Each navigation handler changes exactly two layouts, so exactly one step stays visible
        // as long as exactly one is visible at the start.
        nextButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step1Layout.setVisibility(View.GONE);
                step2Layout.setVisibility(View.VISIBLE);
            }
        });

        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step1Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
            }
        });

        nextButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step2Layout.setVisibility(View.GONE);
                step3Layout.setVisibility(View.VISIBLE);
            }
        });

        // Back from step 3 returns only to step 2; there is no direct jump to step 1.
        backButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                step2Layout.setVisibility(View.VISIBLE);
                step3Layout.setVisibility(View.GONE);
            }
        });

        // Same effect as skip, reached after the last step.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set pref value to false
                prefsEditor.putBoolean(HuntUtils.newUserKey, false);
                prefsEditor.commit(); // commit changes

                Intent intent = new Intent(WelcomeScreen.this, MainActivity.class);
                finish();
                startActivity(intent);
            }
        });

    }
}
