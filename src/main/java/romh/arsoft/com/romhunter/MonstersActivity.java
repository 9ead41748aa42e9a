/*
 * Shows a searchable list of monsters that leaves out rows whose type is COMMON, sorted by level.
 * The name box and four spinners (element, size, race, type) are turned into SQL conditions by
 * LoadMonstersTask. The task's result replaces the shared monsters list, and displayMonsters then
 * rebuilds the on-screen rows from that list. A load runs on creation, when Filter is pressed and
 * after Reset clears the filters.
 */
package romh.arsoft.com.romhunter;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.HuntUtils;
import unnamed.Monster;
import unnamed.MonsterHuntDao;

public class MonstersActivity extends AppCompatActivity {

    MonsterHuntDao database;
    HuntUtils utils;
    View decorView;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    LinearLayout monstersContainer;
    LinearLayout advanceFilterContainer;
    EditText monsterNameInput;
    Button filterButton, resetButton;
    Spinner elementSpinner, typeSpinner, sizeSpinner, raceSpinner;
    TextView advanceFilterToggle;

    /**
     * Replaced as a whole by every LoadMonstersTask run and read only by displayMonsters.
     */
    ArrayList<Monster> monsters = new ArrayList<Monster>();
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monsters);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        database = new MonsterHuntDao(this);
        utils = new HuntUtils(this);

        decorView = getWindow().getDecorView();

        monsterNameInput = findViewById(R.id.edt_monster_name);
        filterButton = findViewById(R.id.btn_filter);
        resetButton = findViewById(R.id.btn_reset);
        elementSpinner = findViewById(R.id.spinner_element);
        raceSpinner = findViewById(R.id.spinner_race);
        sizeSpinner = findViewById(R.id.spinner_size);
        typeSpinner = findViewById(R.id.spinner_type);
        monstersContainer = findViewById(R.id.monsters_container);
        advanceFilterToggle = findViewById(R.id.advance_filter);
        advanceFilterContainer = findViewById(R.id.advance_filter_container);

        ArrayAdapter<String> elementAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, utils.getElementList());
        elementSpinner.setAdapter(elementAdapter);

        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, utils.getSizeList());
        sizeSpinner.setAdapter(sizeAdapter);

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, utils.getClassList());
        typeSpinner.setAdapter(typeAdapter);

        ArrayAdapter<String> raceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, utils.getRaceList());
        raceSpinner.setAdapter(raceAdapter);


        // The initial load runs with an empty name and whatever the spinners select by default.
        new LoadMonstersTask().execute();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadMonstersTask().execute();
            }
        });


        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the advanced filters again, sets the name to empty and each spinner back
                // to its first entry, then reloads the list with those values.
                advanceFilterContainer.setVisibility(View.GONE);
                monsterNameInput.setText("");
                elementSpinner.setSelection(0);
                raceSpinner.setSelection(0);
                typeSpinner.setSelection(0);
                sizeSpinner.setSelection(0);
                new LoadMonstersTask().execute();
            }
        });

        advanceFilterToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceFilterContainer.setVisibility(View.VISIBLE);
            }
        });

    }


    void displayMonsters() {
        // The container is emptied first, so each load replaces the previous rows instead of
        // adding to them; an empty result leaves the list blank.
        monstersContainer.removeAllViews();
        if (monsters.size() > 0) {
            for (int m = 0; m < monsters.size(); m++) {
                final Monster monster = monsters.get(m);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.monsters_listview, null, false);

                RelativeLayout monsterContainer = view.findViewById(R.id.monster_row);
                TextView monsterName = view.findViewById(R.id.monster_name);
                TextView monsterRace = view.findViewById(R.id.race);
                TextView monsterElement = view.findViewById(R.id.element);
                TextView monsterSize = view.findViewById(R.id.size);
                TextView monsterLevel = view.findViewById(R.id.level);
                ImageView monsterImage = view.findViewById(R.id.monster_image);

                utils.setMonsterImage(monster.name, monsterImage);
                monsterName.setText(monster.name);
                monsterRace.setText(monster.race + "");
                monsterElement.setText(monster.element);
                // The element label is coloured with the colour string that utils.getElementColor
                // returns for that element.
                monsterElement.setTextColor(Color.parseColor(utils.getElementColor(monster.element)));
                monsterSize.setText(monster.size);
                monsterLevel.setText(monster.level + "");

                monstersContainer.addView(view);
            }
        }
    }

    /**
     * Builds a query from the current filter widgets in doInBackground, then redraws the list in
     * onPostExecute. The Boolean result is always true, so the redraw happens after every run.
     */
    class LoadMonstersTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Hides the keyboard before the query, for example after the user has typed a name and
            // pressed Filter.
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return queryMonsters(strings);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onMonstersLoaded(aBoolean);
        }

        protected Boolean queryMonsters(String... strings) {
            // Each condition starts with " AND " so it can be appended after the fixed type !=
            // 'COMMON' clause. A spinner showing "All", in any letter case, adds nothing for that
            // field. For example, the name "ba" with Fire as the element gives ... where type !=
            // 'COMMON'  AND monster_name like '%ba%' AND element = 'Fire' order by level ASC.
            String conditions = "";

            String name = monsterNameInput.getText().toString();
            if (!name.equalsIgnoreCase("")) {
                // Quotes are doubled so the name stays inside the SQL string literal
                conditions += " AND monster_name like '%" + name.replace("'", "''") + "%'";
            }

            String element = elementSpinner.getSelectedItem().toString();
            if (!element.equalsIgnoreCase("All")) {
                conditions += " AND element = '" + element + "'";
            }
            String size = sizeSpinner.getSelectedItem().toString();
            if (!size.equalsIgnoreCase("All")) {
                conditions += " AND size = '" + size + "'";
            }
            String race = raceSpinner.getSelectedItem().toString();
            if (!race.equalsIgnoreCase("All")) {
                conditions += " AND race = '" + race + "'";
            }
            String type = typeSpinner.getSelectedItem().toString();
            if (!type.equalsIgnoreCase("All")) {
                conditions += " AND type = '" + type + "'";
            }

            // Every filter is combined with AND, so each condition further narrows the result.
            monsters = database.queryMonsters("Select * from Monsters where type != 'COMMON' " + conditions + " order by level ASC");

            return true;
        }

        protected void onMonstersLoaded(Boolean foundMonsters) {
            // The flag is not checked, so an empty result also refreshes the screen and clears the
            // old rows.
            displayMonsters();
        }
    }
}
