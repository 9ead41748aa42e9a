/*
 * Creates, upgrades and seeds the app's SQLite database through Android's SQLiteOpenHelper, which
 * calls onCreate when no database file exists and onUpgrade when the stored version is below
 * DATABASE_VERSION, each inside a transaction. onCreate builds the Monsters, MonsterHunt and
 * Subscription tables and then seeds Monsters. onUpgrade makes sure the two later tables exist,
 * adds the auto_schedule column through addColumn, empties Monsters and seeds it again.
 * populateMonsters inserts only into an empty table, so the DELETE before it in onUpgrade is what
 * lets an upgrade refresh the list.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MonsterDatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	public static final int DATABASE_VERSION = 5;

	// Database Name
	public static final String DATABASE_NAME = "RoM_Database";

	// Table Names
	public static final String TABLE_MONSTERS = "Monsters";
	public static final String TABLE_MONSTER_HUNT = "MonsterHunt";
	public static final String TABLE_SUBSCRIPTION= "Subscription";

	/**
	 * Passes a null cursor factory so default cursors are used; the database is only opened, and
	 * onCreate or onUpgrade only run, when getReadableDatabase or getWritableDatabase is first
	 * called.
	 */
	public MonsterDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, an alias for the SQLite rowid, so the seed inserts that leave
		// it out still get a unique id; on an empty table they are numbered from 1 in insertion
		// order.
		db.execSQL("Create table IF NOT EXISTS Monsters"+
		"("+
			"id INTEGER PRIMARY KEY,"+
			"monster_name TEXT,"+
			"level INTEGER,"+
			"type TEXT,"+
			"race TEXT,"+
			"element TEXT,"+
			"size TEXT"+
		")");
		
		// Fresh installs get auto_schedule here with no default, so rows inserted without it hold
		// NULL, whereas an upgraded database gets the column from addColumn with DEFAULT 0.
		db.execSQL("Create table IF NOT EXISTS MonsterHunt"+
		"("+
			"id INTEGER PRIMARY KEY,"+
			"monster_id INTEGER,"+
			"refresh_time INTEGER,"+
			"notify_before INTEGER,"+
			"notify_time DATETIME,"+
			"auto_schedule INTEGER,"+
			"date_created DATETIME"+
		")");
		
		db.execSQL("Create table IF NOT EXISTS Subscription"+
		"("+
			"id INTEGER PRIMARY KEY,"+
			"name TEXT,"+
			"subscription_date TEXT"+
		")");
		
		// Seeding runs inside the transaction the helper opens for onCreate, so a failing insert
		// rolls back the new tables as well and onCreate runs again on the next open.
		populateMonsters(db);
	}
	
	//---------------------------------------------------
	// CAUTION: RUNS EVERY TIME THE DATABASE VERSION IS RAISED;
	// the monster list is wiped and re-inserted
	//---------------------------------------------------
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The platform calls onUpgrade only when the stored version is lower, so this test holds
		// on those calls and only filters direct calls with equal or reversed versions.
		if(newVersion>oldVersion){
			// On a database that already has MonsterHunt this is a no-op; on one that lacks it the
			// table is made without auto_schedule, which the addColumn call below then adds, so
			// the CREATE must come first: reversed, the ALTER would fail silently on the missing
			// table and the column would never appear.
			db.execSQL("Create table IF NOT EXISTS MonsterHunt"+
			"("+
				"id INTEGER PRIMARY KEY,"+
				"monster_id INTEGER,"+
				"refresh_time INTEGER,"+
				"notify_before INTEGER,"+
				"notify_time DATETIME,"+
				"date_created DATETIME"+
			")");
			
			// Same definition as in onCreate; IF NOT EXISTS leaves an existing Subscription table
			// and its rows untouched.
			db.execSQL("Create table IF NOT EXISTS Subscription"+
			"("+
				"id INTEGER PRIMARY KEY,"+
				"name TEXT,"+
				"subscription_date TEXT"+
			")");
			
			// On a database that already has the column, for example one built by onCreate at this
			// version and upgraded later, the ALTER fails and addColumn swallows the error, so
			// repeated upgrades get past this step.
			addColumn(db, TABLE_MONSTER_HUNT, "auto_schedule", "INTEGER", "DEFAULT 0");
			
			// Emptying the table is what lets populateMonsters reseed, since it returns early when
			// any row exists; with no AUTOINCREMENT the new ids restart at 1, so a monster keeps
			// its id only while the seed order is unchanged.
			db.execSQL("DELETE FROM "+ TABLE_MONSTERS);
			populateMonsters(db);
		}
		
	}
	
	// Adds a column; a failure (e.g. the column already exists) is ignored
	public void addColumn(SQLiteDatabase database, String tableName, String columnToAdd, String dataType, String constraint)
    {
        try {
            // Fragments are joined unquoted with single spaces, e.g. MonsterHunt, auto_schedule,
            // INTEGER, DEFAULT 0 gives ALTER TABLE MonsterHunt ADD COLUMN auto_schedule INTEGER
            // DEFAULT 0 followed by a space; an empty constraint only leaves an extra space, which
            // SQLite accepts.
            String addColumnSql = "ALTER TABLE " + tableName + 
            " ADD COLUMN " + columnToAdd + " " + dataType+" "+constraint+" ";

            // execSQL reports problems as android.database.SQLException, and the catch below
            // discards every one, so a missing table or an unknown type passes as silently as a
            // duplicate column.
            database.execSQL(addColumnSql);
        }catch(SQLException ex){
        }
    }
	
	/**
	 * Works on the database handed in, which inside onCreate and onUpgrade is the one in the open
	 * transaction; calling it again on a filled table adds nothing.
	 */
	public void populateMonsters(SQLiteDatabase db){

		// Checking if the monster table already has rows
		String table = "SELECT * FROM "+TABLE_MONSTERS;									
		
		// The cursor is used only for its row count; this query throws if Monsters does not exist,
		// so onCreate creates the table just above and onUpgrade relies on it existing from an
		// earlier version.
		Cursor	c=db.rawQuery(table, null);					
		int count=c.getCount();
		// Closed before the branch so the cursor's resources are released whether the method
		// returns early or goes on to insert.
		c.close();
			
		// If monsters already exist.. don't do anything
		if(count!=0){
			// Any row at all, even a partial list, stops the whole seed, so entries added to this
			// code reach existing installs only through the DELETE in onUpgrade.
			return;
		}
		
		// Each insert omits id and relies on SQLite to number it, so Angeling gets 1 on an empty
		// table; names are single-quoted literals, so a name containing an apostrophe must have it
		// doubled, and type holds MVP or MINI throughout this list.
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Angeling',25,'MVP','Angel','Holy','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Arc Angeling',130,'MVP','Angel','Holy','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Randgris',100,'MVP','Angel','Holy','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Smokie',8,'MINI','Brute','Earth','Small')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Eclipse',10,'MINI','Brute','Neutral','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Vagabond Wolf',55,'MINI','Brute','Earth','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Phreeoni',65,'MVP','Brute','Neutral','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Gryphon',70,'MINI','Brute','Wind','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Eddga',70,'MVP','Brute','Fire','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Atroce',84,'MVP','Brute','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Chimera',95,'MVP','Brute','Fire','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Hatii',118,'MVP','Brute','Water','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Wolf Grandma',138,'MVP','Brute','Neutral','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Atroce',123,'MVP','Brute','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Eddga',123,'MVP','Brute','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Chimera',123,'MVP','Brute','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Maya',123,'MVP','Insect','Undead','Large')");
		
		// Rows are grouped by race rather than sorted by level, so the seeded ids follow this
		// grouping and not any game order.
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Orc Baby',78,'MINI','Demi-Human','Earth','Small')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Goblin Leader',50,'MVP','Demi-Human','Wind','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Kobold Leader',80,'MVP','Demi-Human','Wind','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Spashire',113,'MVP','Demi-Human','Water','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Alice',92,'MINI','Demi-Human','Neutral','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Zherlthsh',94,'MINI','Demi-Human','Neutral','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Chepet',116,'MINI','Demi-Human','Fire','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Fire Witch',128,'MINI','Demi-Human','Fire','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Anubis',70,'MINI','Demi-Human','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Orc Hero',80,'MVP','Demi-Human','Earth','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Orc Lord',86,'MVP','Demi-Human','Earth','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dark Assassin Cross Eremes',138,'MVP','Demi-Human','Poison','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dark Sniper Devine',137,'MVP','Demi-Human','Wind','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dark High Wizard Katerina',136,'MVP','Demi-Human','Ghost','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Bloody Murderer',135,'MVP','Demi-Human','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dark Merchant Deje',136,'MINI','Demi-Human','Earth','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Flute Player',134,'MINI','Demi-Human','Ghost','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Ghosting',35,'MINI','Demon','Ghost','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Deviling',35,'MVP','Demon','Shadow','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Moonlight Flower',76,'MVP','Demon','Fire','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Doppelganger',83,'MVP','Demon','Shadow','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Huge Deviling',100,'MVP','Demon','Shadow','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Owl Duke',90,'MINI','Demon','Neutral','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Owl Baron',93,'MVP','Demon','Neutral','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dark Illusion',98,'MINI','Demon','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Weak Puppet',100,'MINI','Demon','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Baphomet',100,'MVP','Demon','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dark Lord',100,'MVP','Demon','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dracula',100,'MVP','Demon','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Time Holder',110,'MVP','Demon','Neutral','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Firelord Kaho',126,'MVP','Demon','Fire','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Lord Of Death',133,'MVP','Demon','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Moonlight Flower',123,'MVP','Demon','Undead','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Owl Baron',123,'MVP','Demon','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Deviling',123,'MVP','Demon','Undead','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Doppelganger',123,'MVP','Demon','Undead','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Loli Ruri',134,'MINI','Demon','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Mutant Dragon',85,'MINI','Dragon','Fire','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Detarderous',90,'MVP','Dragon','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Toad',40,'MINI','Fish','Water','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Strouf',45,'MVP','Fish','Water','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Strouf',123,'MVP','Fish','Undead','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Jakk',80,'MINI','Formless','Fire','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Clock',105,'MINI','Formless','Earth','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Rotar Zairo',45,'MINI','Formless','Wind','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Mysteltainn',95,'MINI','Formless','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Bloody Knight',98,'MINI','Formless','Shadow','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Clock Tower Manager',108,'MINI','Formless','Neutral','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Stormy Knight',115,'MVP','Formless','Wind','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Dragon Fly',50,'MINI','Wind','Wind','Small')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Mistress',55,'MVP','Wind','Wind','Small')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Vocal',20,'MINI','Wind','Earth','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Golden Thief Bug',30,'MVP','Wind','Fire','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Maya',60,'MVP','Wind','Earth','Large')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Rafflesia',86,'MINI','Plant','Earth','Small')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Mastering',12,'MINI','Plant','Water','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Wood Goblin',65,'MINI','Plant','Earth','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Hyegun',74,'MINI','Undead','Undead','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Drake',40,'MVP','Undead','Undead','Medium')");
		
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Osiris',73,'MINI','Undead','Undead','Medium')");
		
		// The 78 inserts end here; appending new entries after this one keeps the ids of all
		// earlier monsters unchanged after a reseed.
		db.execSQL("INSERT INTO "+TABLE_MONSTERS+"(monster_name,level,type,race,element,size )"+" "+
		"VALUES ('Revenant Drake',123,'MVP','Undead','Undead','Medium')");
	}
}
