/*
 * Robolectric tests of MonstersActivity's monster list, its name search and its four filter
 * spinners. Setup counts the MVP and MINI rows in the seeded table, which becomes the expected
 * size of the unfiltered list, then adds a COMMON monster that must not show, and starts the
 * activity. Helpers read each row into a {name, level, race, element, size} array, set spinners by
 * value, and follow every click with a looper idle, so a query's posted result is in the list
 * before it is read.
 */
package romh.arsoft.com.romhunter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.MonsterDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MonstersActivityTest {
    private MonstersActivity activity;
    private int seeded;

    @Before
    public void start() {
        // Background queries run inline; their results still wait on the main looper, hence idle()
        // after each click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SQLiteDatabase db = new MonsterDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The count is taken before Poring is added, so Poring's COMMON row stays outside seeded.
        try (Cursor c = db.rawQuery("select count(*) from Monsters where type in ('MVP','MINI')", null)) {
            c.moveToFirst();
            seeded = c.getInt(0);
        }
        // Poring is inserted before the activity starts, so the first load would show it if COMMON
        // rows were not left out.
        db.execSQL("insert into Monsters(monster_name,level,type,race,element,size)"
                + " values ('Poring',1,'COMMON','Plant','Water','Small')");
        // Closed before the activity opens the database itself.
        db.close();
        activity = Robolectric.buildActivity(MonstersActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each shown row as {name, level, race, element, size}. */
    private List<String[]> rows() {
        ViewGroup list = activity.findViewById(R.id.monsters_container);
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // This index order is what filterBy's column argument refers to: 2 race, 3 element, 4
            // size.
            int[] ids = {R.id.monster_name, R.id.level, R.id.race, R.id.element, R.id.size};
            String[] row = new String[ids.length];
            for (int k = 0; k < ids.length; k++) {
                row[k] = ((TextView) r.findViewById(ids[k])).getText().toString();
            }
            rows.add(row);
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String[] r : rows()) names.add(r[0]);
        return names;
    }

    private void search(String name) {
        ((EditText) activity.findViewById(R.id.edt_monster_name)).setText(name);
        click(R.id.btn_filter);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void choose(int spinnerId, String value) {
        Spinner s = activity.findViewById(spinnerId);
        for (int i = 0; i < s.getCount(); i++) {
            // Selects the item equal to value; the assert below fails if no item matched.
            if (s.getItemAtPosition(i).equals(value)) s.setSelection(i);
        }
        assertEquals(value, s.getSelectedItem());
    }

    /** Filters with one spinner, checks each row shows the value in the column, resets it. */
    private List<String> filterBy(int spinnerId, String value, int column) {
        choose(spinnerId, value);
        click(R.id.btn_filter);
        List<String[]> rows = rows();
        // A filter must keep at least one row and drop at least one, so a filter that matches
        // nothing or everything fails here.
        assertTrue(value, rows.size() > 0 && rows.size() < seeded);
        for (String[] r : rows) {
            // A column of -1 skips the per-row check, since a row shows no type.
            if (column >= 0) assertEquals(r[0], value, r[column]);
        }
        // Setting the spinner back to All does not rerun the filter, so names() still reads the
        // filtered rows.
        choose(spinnerId, "All");
        return names();
    }

    @Test
    public void listsAllNonCommonMonstersByLevel() {
        List<String[]> rows = rows();
        assertEquals(seeded, rows.size());
        assertFalse(names().contains("Poring"));
        // Levels must not decrease from one row to the next; equal levels may sit in any order.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(Integer.parseInt(rows.get(i - 1)[1]) <= Integer.parseInt(rows.get(i)[1]));
        }
    }

    @Test
    public void nameSearchNarrowsTheList() {
        search("Orc");
        assertEquals(Arrays.asList("Orc Baby", "Orc Hero", "Orc Lord"), names());
    }

    @Test
    public void eachAdvancedFilterNarrowsAndTwoNarrowFurther() {
        click(R.id.advance_filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.advance_filter_container).getVisibility());
        int fire = filterBy(R.id.spinner_element, "Fire", 3).size();
        int medium = filterBy(R.id.spinner_size, "Medium", 4).size();
        filterBy(R.id.spinner_race, "Wind", 2);
        List<String> mini = filterBy(R.id.spinner_type, "MINI", -1);
        assertTrue(mini.contains("Smokie") && !mini.contains("Baphomet"));

        choose(R.id.spinner_element, "Fire");
        choose(R.id.spinner_size, "Medium");
        click(R.id.btn_filter);
        // Fire and Medium together keep these four rows in this order, fewer than either filter
        // kept alone.
        assertEquals(Arrays.asList("Moonlight Flower", "Jakk", "Chepet", "Fire Witch"), names());
        assertTrue(names().size() < Math.min(fire, medium));
    }

    @Test
    public void resetBringsBackFullListAndHidesFilters() {
        click(R.id.advance_filter);
        // The race choice takes effect only when search clicks the filter button, which then
        // applies name and race together.
        choose(R.id.spinner_race, "Fish");
        search("Strouf");
        assertEquals(Arrays.asList("Strouf", "Revenant Strouf"), names());
        // Reset restores the full list, hides the filter panel and clears both the spinner and the
        // name field.
        click(R.id.btn_reset);
        assertEquals(seeded, rows().size());
        assertEquals(View.GONE, activity.findViewById(R.id.advance_filter_container).getVisibility());
        assertEquals("All", ((Spinner) activity.findViewById(R.id.spinner_race)).getSelectedItem());
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_monster_name)).getText().toString());
    }

    @Test
    public void queryEscapesQuotesChainsConditionsAndClearsOldRows() {
        SQLiteDatabase db = new MonsterDatabaseHelper(activity).getWritableDatabase();
        // The doubled quote is SQL's escape for one apostrophe, so the stored name is Orc's Pet.
        db.execSQL("insert into Monsters(monster_name,level,type,race,element,size)"
                + " values ('Orc''s Pet',10,'MVP','Demi-Human','Earth','Small')");
        db.close();
        // A raw apostrophe in the search text must still give a valid query that finds only that
        // row.
        search("Orc's");
        assertEquals(Arrays.asList("Orc's Pet"), names());

        // A search with no match must leave the list empty rather than keep the earlier row.
        search("zzz");
        assertEquals(0, rows().size());

        click(R.id.advance_filter);
        choose(R.id.spinner_element, "Undead");
        choose(R.id.spinner_size, "Medium");
        choose(R.id.spinner_race, "Demon");
        choose(R.id.spinner_type, "MVP");
        // All four spinners and the name apply together as one combined condition.
        search("Revenant");
        List<String> got = names();
        // Sorted because this check is about which rows match, not their order.
        got.sort(null);
        assertEquals(Arrays.asList("Revenant Deviling", "Revenant Doppelganger",
                "Revenant Moonlight Flower"), got);
        // Changing only the type to MINI removes all three MVP rows, so nothing matches.
        choose(R.id.spinner_type, "MINI");
        click(R.id.btn_filter);
        assertEquals(0, rows().size());
    }
}
