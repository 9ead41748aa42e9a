/*
 * Shows the app's version under a toolbar whose up arrow acts as the back key; the version string
 * comes from a HuntUtils built on this activity.
 */
package romh.arsoft.com.romhunter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import unnamed.HuntUtils;

/**
 * Shows the installed version of the app.
 */
public class About extends AppCompatActivity {
    HuntUtils utils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar here is the toolbar set on the line above, so it is not null at this
        // point.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        utils = new HuntUtils(About.this);
        TextView version = findViewById(R.id.app_version);
        version.setText("Version " + utils.getAppVersion());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up returns to whichever screen opened About rather than to a fixed parent.
        onBackPressed();
        return true;
    }
}
