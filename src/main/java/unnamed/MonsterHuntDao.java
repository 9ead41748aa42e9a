/*
 * Wraps the SQLite database from MonsterDatabaseHelper for the Subscription, Monsters and
 * MonsterHunt tables, turning query rows into Monster and HuntAlarm objects. Each query and write
 * opens the writable database into the shared database field, does its work and closes it again,
 * so callers need not open or close it themselves. Failures are caught and show up only as default
 * results: -1 for writes, and empty or partly filled lists for queries. Inserting, updating or
 * deleting a hunt also asks AlarmScheduler to schedule or cancel that hunt's notification.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class MonsterHuntDao {
	/**
	 * Shared by every method and replaced on each openDatabase call; it stays null until the first
	 * successful open.
	 */
	SQLiteDatabase database;
	MonsterDatabaseHelper helper;
    Context context;

    public MonsterHuntDao(Context context){
		helper = new MonsterDatabaseHelper(context);
        this.context = context;
	}

	/**
	 * Any exception is swallowed, so on failure the field keeps its previous value, which may be
	 * null.
	 */
	public void openDatabase(){
		try {
			database = helper.getWritableDatabase();
		}catch (Exception ex){

		}
	}

	/**
	 * Swallows the exception raised when no database was ever opened.
	 */
	public void closeDatabase(){
		try {
			database.close();
		}catch (Exception ex){

		}
	}

	public void resetTables(){
		openDatabase();
		helper.populateMonsters(database);
		closeDatabase();
	}

	/**
	 * Returns true only when the Subscription table holds at least one row.
	 */
	public boolean hasSubscriptions(){
		Cursor curs = null;
		openDatabase();
		boolean p = false;
		curs = database.rawQuery("Select * from Subscription", null);
		if(curs.moveToFirst() && curs.getCount() > 0){
			closeDatabase();
			curs.close();
			p = true;
		}else{
			closeDatabase();
			if (curs != null && !curs.isClosed()) {
				curs.close();
			}

		}
		return p;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails or throws.
	 */
	public long insertSubscription(ContentValues cv){
		long inserted = -1;
		try {
			openDatabase();
			inserted = database.insert("Subscription", null, cv);
		}catch (Exception ex){


		}finally {
			closeDatabase();
		}
		return inserted;
	}
	public long deleteSubscriptions(){
		long deleted = -1;
		try {
			openDatabase();
			deleted = database.delete("Subscription", "", null);
		}catch (Exception ex){

		}finally {
			closeDatabase();
		}
		return deleted;
	}

	/**
	 * The cursor must already sit on a row; this reads the columns by name and does not move the
	 * cursor.
	 */
	public Monster toMonster(Cursor cursor){
		Monster monster = new Monster();
		monster.id = cursor.getInt(cursor.getColumnIndex("id"));
		monster.name=cursor.getString(cursor.getColumnIndex("monster_name"));
		monster.level=cursor.getInt(cursor.getColumnIndex("level"));
		monster.race=cursor.getString(cursor.getColumnIndex("race"));
		monster.type=cursor.getString(cursor.getColumnIndex("type"));
		monster.element=cursor.getString(cursor.getColumnIndex("element"));
		monster.size=cursor.getString(cursor.getColumnIndex("size"));
		return monster;
	}
	public HuntAlarm toMonsterHunt(Cursor cursor){
        HuntAlarm huntAlarm = new HuntAlarm();
		huntAlarm.id = cursor.getInt(cursor.getColumnIndex("id"));
		huntAlarm.monsterId =  cursor.getInt(cursor.getColumnIndex("monster_id"));
		huntAlarm.refreshTime = cursor.getInt(cursor.getColumnIndex("refresh_time"));
		huntAlarm.notifyBefore = cursor.getInt(cursor.getColumnIndex("notify_before"));
		// notify_time and date_created are read as long, while the other numeric columns are read
		// as int.
		huntAlarm.notifyTime = cursor.getLong(cursor.getColumnIndex("notify_time"));
		huntAlarm.autoSchedule = cursor.getInt(cursor.getColumnIndex("auto_schedule"));
        huntAlarm.dateCreated = cursor.getLong(cursor.getColumnIndex("date_created"));
		return huntAlarm;
	}

	/**
	 * Runs the caller's SQL as given; the result must include a monster_name column.
	 */
	public List<String> queryMonsterNames(String query){
		List<String> monsterNames = new ArrayList<String>();
		Cursor monsters = null;
		try{
			openDatabase();

			monsters = database.rawQuery(query, null);
			if(monsters.getColumnCount() > 0){
				// moveToNext starts from before the first row, so an empty result gives an empty
				// list.
				while(monsters.moveToNext()){
					monsterNames.add(monsters.getString(monsters.getColumnIndex("monster_name")));
				}
			}
		}catch (Exception ex){

		}finally {
			closeDatabase();
			if (monsters != null && !monsters.isClosed()) {
				monsters.close();
			}
		}
		return monsterNames;
	}

	public ArrayList<Monster> queryMonsters(String query){
		ArrayList<Monster> monsters = new ArrayList<Monster>();
		Cursor monsterCurs = null;
		try{
			openDatabase();
			monsterCurs = database.rawQuery(query, null);
			if(monsterCurs.getColumnCount() > 0){
				while(monsterCurs.moveToNext()){
					monsters.add(toMonster(monsterCurs));
				}
			}

		}catch (Exception ex){
		}finally {
			closeDatabase();
			if (monsterCurs != null && !monsterCurs.isClosed()) {
				monsterCurs.close();
			}
		}
		return monsters;
	}

	public long insertMonsterHunt(ContentValues cv){
		long inserted = -1;
		try{
			openDatabase();
			inserted=database.insert("MonsterHunt", null, cv);
            // After a successful insert, the stored row is read back by its id and its monster by
            // monsterId to build the notification. If either lookup finds no row, get(0) throws
            // and the catch ignores it, so the row id is still returned but no notification is
            // scheduled.
            if(inserted>0) {
                HuntAlarm alarm = queryMonsterHunts("Select * from MonsterHunt where id="+inserted).get(0);
                AlarmScheduler alarmScheduler = new AlarmScheduler(context);
                alarmScheduler.scheduleNotification(alarm,queryMonsters("Select * from Monsters where id="+alarm.monsterId).get(0));
            }
		}catch (Exception ex){

		}finally {
			closeDatabase();
		}
		return inserted;
	}
	public long updateMonsterHunt(ContentValues cv, int id){
		long updated = -1;
		try{
			openDatabase();
			// Returns the count of changed rows. The notification is rescheduled even when that
			// count is 0, but then get(0) throws and the catch skips the scheduling.
			updated = database.update("MonsterHunt", cv,	"id="+id, null);
            HuntAlarm alarm = queryMonsterHunts("Select * from MonsterHunt where id="+id).get(0);
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            alarmScheduler.scheduleNotification(alarm,queryMonsters("Select * from Monsters where id="+alarm.monsterId).get(0));
		}catch (Exception ex){

		}finally {
			closeDatabase();
		}
		return updated;

	}
	public long deleteMonsterHunt(int id){
		long deleted = -1;
		try{
			openDatabase();
			deleted = database.delete("MonsterHunt",	"id="+id, null);
            AlarmScheduler alarmScheduler = new AlarmScheduler(context);
            // Alarms are cancelled by the hunt's id, whether or not a row was deleted.
            alarmScheduler.cancelAlarms(id);
		}catch (Exception ex){

		}finally {
			closeDatabase();
		}
		return deleted;
	}
	/**
	 * If an exception occurs part way through, the rows read before it are still returned.
	 */
	public ArrayList<HuntAlarm> queryMonsterHunts(String query){
		ArrayList<HuntAlarm> monsterHunts = new ArrayList<HuntAlarm>();
		Cursor huntCurs = null;
		try{
			openDatabase();
			huntCurs = database.rawQuery(query, null);
			if(huntCurs.getColumnCount() > 0){
				while(huntCurs.moveToNext()){
					monsterHunts.add(toMonsterHunt(huntCurs));
				}
			}

		}catch (Exception ex){
		}finally {
			closeDatabase();
			if (huntCurs != null && !huntCurs.isClosed()) {
				huntCurs.close();
			}
		}
		return monsterHunts;
	}
}
