/*
 * Holds shared helpers: static key strings, fixed option lists, monster-name-to-image lookups,
 * element-to-color mapping, date and time patterns, and small wrappers around the package manager
 * and a view Intent. The constructor writes its context into the static appContext, which
 * getAppVersion and openUrl read. At least one instance must exist before those two run, and the
 * context of the most recently constructed instance is the one they all use. AlarmScheduler builds
 * an instance and uses getDateTimePattern to cut alarm times to whole minutes.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import romh.arsoft.com.romhunter.R;

public class HuntUtils {

    /**
     * Static and overwritten by every constructor call, so all instances share the last context
     * passed in.
     */
    static public Context appContext;
    static public String supportPhone = "0261539874";
    static public String appTag = "ROMHUNTER";

    /**
     * Shared key strings. Any code that looks values up by these keys has to use these same
     * constants for reads and writes to meet.
     */
    static public String adCounterKey = "ad_counter";
    static public String ignKey = "ign";
    static public String newUserKey = "new_user";
    static public String voiceEnabledKey = "is_voice_enabled";
    static public String notifyBeforeKey = "spf_notify_before";

    /**
     * Replaces the static appContext for every instance, not only this one.
     */
    public HuntUtils(Context context){
        appContext = context;
    }

    /**
     * Formats the current moment in the default time zone and locale. Example: pattern "hh:mm a"
     * at 14:05 gives "02:05 PM" in an English locale.
     */
    public String formatDate(String pattern) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(cal.getTime());
    }

    /**
     * Each call builds a fresh list, so a caller may change its copy without touching others.
     * "All" is always at index 0, ahead of the specific values.
     */
    public List getElementList() {
        List list = new ArrayList();
        list.add("All");
        list.add("Fire");
        list.add("Earth");
        list.add("Water");
        list.add("Wind");
        list.add("Neutral");
        list.add("Holy");
        list.add("Shadow");
        list.add("Ghost");
        list.add("Undead");
        return list;
    }

    /**
     * Same layout as the other option lists: "All" first, then three sizes, in a new list per
     * call.
     */
    public List getSizeList() {
        List list = new ArrayList();
        list.add("All");
        list.add("Small");
        list.add("Medium");
        list.add("Large");
        return list;
    }

    /**
     * New list per call, "All" first, then the entries in the order shown. The list holds eleven
     * strings, including "Wind".
     */
    public List getRaceList() {
        List list = new ArrayList();
        list.add("All");
        list.add("Angel");
        list.add("Brute");
        list.add("Demi-Human");
        list.add("Demon");
        list.add("Dragon");
        list.add("Fish");
        list.add("Formless");
        list.add("Wind");
        list.add("Plant");
        list.add("Undead");
        return list;
    }

    /**
     * New list per call holding "All", "MVP" and "MINI", in that order.
     */
    public List getClassList() {
        List list = new ArrayList();
        list.add("All");
        list.add("MVP");
        list.add("MINI");
        return list;
    }

    /**
     * Sets the image for a monster name by exact, case-sensitive match. Any unmatched name,
     * including different capitalisation, shows R.mipmap.ic_launcher. A null name throws
     * NullPointerException, because a String switch calls hashCode. Some names share a picture:
     * "Huge Deviling" uses deviling, "Chimera" uses strouf, "Weak Puppet" uses baphomet, and
     * "Randgris" and "Dracula" use ic_launcher, the same as the default. This mapping matches
     * getMonsterImageRes, so a new name needs a case in both.
     */
    public void setMonsterImage(String name, ImageView view){
        switch (name){
            case "Smokie":
                view.setImageResource(R.mipmap.smokie);
                break;
            case "Eclipse":
                view.setImageResource(R.mipmap.eclipse);
                break;
            case "Mastering":
                view.setImageResource(R.mipmap.mastering);
                break;
            case "Vocal":
                view.setImageResource(R.mipmap.vocal);
                break;
            case "Angeling":
                view.setImageResource(R.mipmap.angeling);
                break;
            case "Golden Thief Bug":
                view.setImageResource(R.mipmap.gtb);
                break;
            case "Deviling":
                view.setImageResource(R.mipmap.deviling);
                break;
            case "Ghosting":
                view.setImageResource(R.mipmap.ghostring);
                break;
            case "Toad":
                view.setImageResource(R.mipmap.toad);
                break;
            case "Drake":
                view.setImageResource(R.mipmap.drake);
                break;
            case "Strouf":
                view.setImageResource(R.mipmap.strouf);
                break;
            case "Rotar Zairo":
                view.setImageResource(R.mipmap.rotar);
                break;
            case "Goblin Leader":
                view.setImageResource(R.mipmap.goblin_leader);
                break;
            case "Dragon Fly":
                view.setImageResource(R.mipmap.dragonfly);
                break;
            case "Vagabond Wolf":
                view.setImageResource(R.mipmap.vagabond);
                break;
            case "Mistress":
                view.setImageResource(R.mipmap.mistress);
                break;
            case "Maya":
                view.setImageResource(R.mipmap.maya);
                break;
            case "Phreeoni":
                view.setImageResource(R.mipmap.phreeoni);
                break;
            case "Gryphon":
                view.setImageResource(R.mipmap.gryphon);
                break;
            case "Eddga":
                view.setImageResource(R.mipmap.edgga);
                break;
            case "Anubis":
                view.setImageResource(R.mipmap.anubis);
                break;
            case "Osiris":
                view.setImageResource(R.mipmap.osiris);
                break;
            case "Hyegun":
                view.setImageResource(R.mipmap.hyegun);
                break;
            case "Moonlight Flower":
                view.setImageResource(R.mipmap.moonlight);
                break;
            case "Orc Baby":
                view.setImageResource(R.mipmap.orc_baby);
                break;
            case "Kobold Leader":
                view.setImageResource(R.mipmap.kobold_leader);
                break;
            case "Orc Hero":
                view.setImageResource(R.mipmap.orc_hero);
                break;
            case "Jakk":
                view.setImageResource(R.mipmap.jakk);
                break;
            case "Doppelganger":
                view.setImageResource(R.mipmap.doppleganger);
                break;
            case "Atroce":
                view.setImageResource(R.mipmap.atroce);
                break;
            case "Mutant Dragon":
                view.setImageResource(R.mipmap.mutant_dragonoid);
                break;
            case "Orc Lord":
                view.setImageResource(R.mipmap.orc_lord);
                break;
            case "Rafflesia":
                view.setImageResource(R.mipmap.rafflesia);
                break;
            case "Wood Goblin":
                view.setImageResource(R.mipmap.wood_goblin);
                break;
            case "Owl Duke":
                view.setImageResource(R.mipmap.owl_duke);
                break;
            case "Detarderous":
                view.setImageResource(R.mipmap.detarderous);
                break;
            case "Alice":
                view.setImageResource(R.mipmap.alice);
                break;
            case "Owl Baron":
                view.setImageResource(R.mipmap.owl_baron);
                break;
            case "Zherlthsh":
                view.setImageResource(R.mipmap.zherlthsh);
                break;
            case "Chimera":
                view.setImageResource(R.mipmap.strouf);
                break;
            case "Mysteltainn":
                view.setImageResource(R.mipmap.mysteltainn);
                break;
            case "Dark Illusion":
                view.setImageResource(R.mipmap.dark_illusion);
                break;
            case "Bloody Knight":
                view.setImageResource(R.mipmap.bloody_knight);
                break;
            case "Randgris":
                view.setImageResource(R.mipmap.ic_launcher);
                break;
            case "Huge Deviling":
                view.setImageResource(R.mipmap.deviling);
                break;
            case "Weak Puppet":
                view.setImageResource(R.mipmap.baphomet);
                break;
            case "Baphomet":
                view.setImageResource(R.mipmap.baphomet);
                break;
            case "Dark Lord":
                view.setImageResource(R.mipmap.dark_lord);
                break;
            case "Dracula":
                view.setImageResource(R.mipmap.ic_launcher);
                break;
            case "Clock":
                view.setImageResource(R.mipmap.clock);
                break;
            case "Clock Tower Manager":
                view.setImageResource(R.mipmap.clock_tower_manager);
                break;
            case "Time Holder":
                view.setImageResource(R.mipmap.time_holder);
                break;
            case "Spashire":
                view.setImageResource(R.mipmap.spashire);
                break;
            case "Stormy Knight":
                view.setImageResource(R.mipmap.stormy_knight);
                break;
            case "Chepet":
                view.setImageResource(R.mipmap.chepet);
                break;
            // From "Hatii" onward the images come from R.drawable rather than R.mipmap.
            case "Hatii":
                view.setImageResource(R.drawable.hatii);
                break;
            case "Fire Witch":
                view.setImageResource(R.drawable.fire_witch);
                break;
            case "Arc Angeling":
                view.setImageResource(R.drawable.arc_angeling);
                break;
            case "Firelord Kaho":
                view.setImageResource(R.drawable.firelord_kaho);
                break;
            case "Dark Assassin Cross Eremes":
                view.setImageResource(R.drawable.dark_assassin_cross_eremes);
                break;
            case "Dark Sniper Devine":
                view.setImageResource(R.drawable.dark_sniper_devine_);
                break;
            case "Dark High Wizard Katerina":
                view.setImageResource(R.drawable.dark_high_wizard_katerina);
                break;
            case "Wolf Grandma":
                view.setImageResource(R.drawable.wolf_grandma);
                break;
            case "Bloody Murderer":
                view.setImageResource(R.drawable.bloody_murderer);
                break;
            case "Lord Of Death":
                view.setImageResource(R.drawable.lord_of_death);
                break;
            case "Revenant Atroce":
                view.setImageResource(R.drawable.revenant_atroce);
                break;
            case "Revenant Moonlight Flower":
                view.setImageResource(R.drawable.revenant_moonlight_flower);
                break;
            case "Revenant Eddga":
                view.setImageResource(R.drawable.revenant_eddga);
                break;
            case "Revenant Maya":
                view.setImageResource(R.drawable.revenant_maya);
                break;
            case "Revenant Strouf":
                view.setImageResource(R.drawable.revenant_strouf);
                break;
            case "Revenant Owl Baron":
                view.setImageResource(R.drawable.revenant_owl_baron);
                break;
            case "Revenant Drake":
                view.setImageResource(R.drawable.revenant_drake);
                break;
            case "Revenant Deviling":
                view.setImageResource(R.drawable.deviling_revenant);
                break;
            case "Revenant Chimera":
                view.setImageResource(R.drawable.chimera_revenant);
                break;
            case "Revenant Doppelganger":
                view.setImageResource(R.drawable.doppelganger_revenant);
                break;
            case "Dark Merchant Deje":
                view.setImageResource(R.drawable.dark_merchant_deje);
                break;
            case "Loli Ruri":
                view.setImageResource(R.drawable.loli_ruri);
                break;
            case "Flute Player":
                view.setImageResource(R.drawable.flute_player);
                break;
            default:
                view.setImageResource(R.mipmap.ic_launcher);
                break;
        }
    }

    /**
     * Returns the same name-to-resource mapping as setMonsterImage as an id instead of applying
     * it. The initial baphomet value is never returned, because every path, including default,
     * assigns res. Example: "Huge Deviling" falls through to the "Deviling" branch and returns
     * R.mipmap.deviling. An unknown name returns R.mipmap.ic_launcher, and null throws
     * NullPointerException.
     */
    public int getMonsterImageRes(String name){
        int res = R.mipmap.baphomet;
        switch (name){
            case "Smokie":
                res = R.mipmap.smokie;
                break;
            case "Eclipse":
                res = R.mipmap.eclipse;
                break;
            case "Mastering":
                res = R.mipmap.mastering;
                break;
            case "Vocal":
                res = R.mipmap.vocal;
                break;
            case "Angeling":
                res = R.mipmap.angeling;
                break;
            case "Golden Thief Bug":
                res = R.mipmap.gtb;
                break;
            case "Deviling":
            case "Huge Deviling":
                res = R.mipmap.deviling;
                break;
            case "Ghosting":
                res = R.mipmap.ghostring;
                break;
            case "Toad":
                res = R.mipmap.toad;
                break;
            case "Drake":
                res = R.mipmap.drake;
                break;
                // "Chimera" has no body of its own and falls through to the "Strouf" branch, so it
                // returns R.mipmap.strouf.
                case "Chimera":
            case "Strouf":
                res = R.mipmap.strouf;
                break;
            case "Rotar Zairo":
                res = R.mipmap.rotar;
                break;
            case "Goblin Leader":
                res = R.mipmap.goblin_leader;
                break;
            case "Dragon Fly":
                res = R.mipmap.dragonfly;
                break;
            case "Vagabond Wolf":
                res = R.mipmap.vagabond;
                break;
            case "Mistress":
                res = R.mipmap.mistress;
                break;
            case "Maya":
                res = R.mipmap.maya;
                break;
            case "Phreeoni":
                res = R.mipmap.phreeoni;
                break;
            case "Gryphon":
                res = R.mipmap.gryphon;
                break;
            case "Eddga":
                res = R.mipmap.edgga;
                break;
            case "Anubis":
                res = R.mipmap.anubis;
                break;
            case "Osiris":
                res = R.mipmap.osiris;
                break;
            case "Hyegun":
                res = R.mipmap.hyegun;
                break;
            case "Moonlight Flower":
                res = R.mipmap.moonlight;
                break;
            case "Orc Baby":
                res = R.mipmap.orc_baby;
                break;
            case "Kobold Leader":
                res = R.mipmap.kobold_leader;
                break;
            case "Orc Hero":
                res = R.mipmap.orc_hero;
                break;
            case "Jakk":
                res = R.mipmap.jakk;
                break;
            case "Doppelganger":
                res = R.mipmap.doppleganger;
                break;
            case "Atroce":
                res = R.mipmap.atroce;
                break;
            case "Mutant Dragon":
                res = R.mipmap.mutant_dragonoid;
                break;
            case "Orc Lord":
                res = R.mipmap.orc_lord;
                break;
            case "Rafflesia":
                res = R.mipmap.rafflesia;
                break;
            case "Wood Goblin":
                res = R.mipmap.wood_goblin;
                break;
            case "Owl Duke":
                res = R.mipmap.owl_duke;
                break;
            case "Detarderous":
                res = R.mipmap.detarderous;
                break;
            case "Alice":
                res = R.mipmap.alice;
                break;
            case "Owl Baron":
                res = R.mipmap.owl_baron;
                break;
            case "Zherlthsh":
                res = R.mipmap.zherlthsh;
                break;
            case "Mysteltainn":
                res = R.mipmap.mysteltainn;
                break;
            case "Dark Illusion":
                res = R.mipmap.dark_illusion;
                break;
            case "Bloody Knight":
                res = R.mipmap.bloody_knight;
                break;
            // "Weak Puppet" falls through to "Baphomet" and shares its image.
            case "Weak Puppet":
            case "Baphomet":
                res = R.mipmap.baphomet;
                break;
            case "Dark Lord":
                res = R.mipmap.dark_lord;
                break;
            case "Clock":
                res = R.mipmap.clock;
                break;
            case "Clock Tower Manager":
                res = R.mipmap.clock_tower_manager;
                break;
            case "Time Holder":
                res = R.mipmap.time_holder;
                break;
            case "Spashire":
                res = R.mipmap.spashire;
                break;
            case "Stormy Knight":
                res = R.mipmap.stormy_knight;
                break;
            case "Chepet":
                res = R.mipmap.chepet;
                break;
            // Both names fall through to ic_launcher, which is also the default, so they look the
            // same as an unknown name.
            case "Randgris":
            case "Dracula":
                res = R.mipmap.ic_launcher;
                break;
            case "Hatii":
                res = R.drawable.hatii;
                break;
            case "Fire Witch":
                res = R.drawable.fire_witch;
                break;
            case "Arc Angeling":
                res = R.drawable.arc_angeling;
                break;
            case "Firelord Kaho":
                res = R.drawable.firelord_kaho;
                break;
            case "Dark Assassin Cross Eremes":
                res = R.drawable.dark_assassin_cross_eremes;
                break;
            case "Dark Sniper Devine":
                res = R.drawable.dark_sniper_devine_;
                break;
            case "Dark High Wizard Katerina":
                res = R.drawable.dark_high_wizard_katerina;
                break;
            case "Wolf Grandma":
                res = R.drawable.wolf_grandma;
                break;
            case "Bloody Murderer":
                res = R.drawable.bloody_murderer;
                break;
            case "Lord Of Death":
                res = R.drawable.lord_of_death;
                break;
            case "Revenant Atroce":
                res = R.drawable.revenant_atroce;
                break;
            case "Revenant Moonlight Flower":
                res = R.drawable.revenant_moonlight_flower;
                break;
            case "Revenant Eddga":
                res = R.drawable.revenant_eddga;
                break;
            case "Revenant Maya":
                res = R.drawable.revenant_maya;
                break;
            case "Revenant Strouf":
                res = R.drawable.revenant_strouf;
                break;
            case "Revenant Owl Baron":
                res = R.drawable.revenant_owl_baron;
                break;
            case "Revenant Drake":
                res = R.drawable.revenant_drake;
                break;
            case "Revenant Deviling":
                res = R.drawable.deviling_revenant;
                break;
            case "Revenant Chimera":
                res = R.drawable.chimera_revenant;
                break;
            case "Revenant Doppelganger":
                res = R.drawable.doppelganger_revenant;
                break;
            case "Dark Merchant Deje":
                res = R.drawable.dark_merchant_deje;
                break;
            case "Loli Ruri":
                res = R.drawable.loli_ruri;
                break;
            case "Flute Player":
                res = R.drawable.flute_player;
                break;
            // Any name not listed above ends here, so a typo in a name silently yields the
            // launcher icon.
            default:
                res = R.mipmap.ic_launcher;
                break;
        }
        return res;
    }

    /**
     * Compares the element name without regard to case, so "fire" and "FIRE" both give "#ff0000".
     * Unmatched names fall back to "#000000", the same colour as "Neutral". "Shadow" and "Undead"
     * share "#9b9b9b". A null element throws NullPointerException at the first equalsIgnoreCase
     * call.
     */
    public String getElementColor(String element){
        String color = "#000000";
        if(element.equalsIgnoreCase("Shadow")){
            color = "#9b9b9b";
        }else if (element.equalsIgnoreCase("Water")){
            color = "#0061ff";
        }else if (element.equalsIgnoreCase("Fire")){
            color = "#ff0000";
        }else if (element.equalsIgnoreCase("Wind")){
            color = "#0cff00";
        }else if (element.equalsIgnoreCase("Holy")){
            color = "#c6f4ff";
        }else if (element.equalsIgnoreCase("Earth")){
            color = "#cc7a00";
        }else if (element.equalsIgnoreCase("Neutral")){
            color = "#000000";
        }else if (element.equalsIgnoreCase("Undead")) {
            color = "#9b9b9b";
        }else if (element.equalsIgnoreCase("Ghost")) {
            color = "#8daeef";
        }

        return color;
    }

    /**
     * Reads versionName for this app's own package through the static appContext, so the
     * constructor must have run first or appContext is null. If the package manager reports the
     * package as not found, the method logs the stack trace and returns "1.0.0".
     */
    public String getAppVersion(){
        String version = "1.0.0";
        try {
            PackageInfo pinfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),0);
            version = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Uri.parse does no validation; a malformed or unsupported URL only fails when no app can
     * handle the ACTION_VIEW Intent. In that case startActivity throws ActivityNotFoundException,
     * which is not caught here.
     */
    public void openUrl(String url) {
        Uri uriUrl = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        appContext.startActivity(launchBrowser);
    }

    /**
     * Removes spaces before parsing, so "1 000" becomes "1000" and returns true. Any exception
     * returns false, including a null str, whose replace call fails inside the try.
     * Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so those count as
     * numeric here.
     */
    public boolean isNumeric(String str) {
        try {
            Double.parseDouble(str.replace(" ", ""));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors an index within 0..3: 0→3, 1→2, 2→1, 3→0. Any other value, e.g. 5 or -1, returns 0,
     * the same result as input 3.
     */
    public int reverseIndex(int index){
        int reversed = 0;

        if(index == 3){
            return reversed;
        }else if (index == 2){
            reversed = 1;
        }else if (index == 1){
            reversed = 2;
        }else if(index == 0){
            reversed = 3;
        }

        return reversed;
    }

    /**
     * Uses a 12-hour clock ("hh") with an AM/PM marker ("a") and stops at minutes. Formatting and
     * then parsing with this pattern therefore drops seconds and milliseconds, which
     * AlarmScheduler relies on to cut alarm times to whole minutes. The AM/PM text follows the
     * default locale.
     */
    public String getDateTimePattern(){
        return "yyyy-MM-dd hh:mm a";
    }

    /**
     * Hours and minutes only, on a 12-hour clock with AM/PM marker; no date part, so it cannot
     * tell days apart.
     */
    public String getTimePattern(){
        return "hh:mm a";
    }

    /**
     * Ignores key and returns the same fixed string for every argument.
     */
    public String getPublicKey(String key){
        return "YOUR_LICENSE_PUBLIC_KEY";
    }
}
