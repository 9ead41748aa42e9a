package unnamed;

/**
 * One row of the MonsterHunt table. notifyTime is the respawn moment in epoch milliseconds, the
 * save time plus refreshTime minutes; autoSchedule 0 means the hunt is deleted at respawn.
 */
public class HuntAlarm {
    public int id;
    public int monsterId;
    public int refreshTime;
    public int notifyBefore;
    public long notifyTime;
    public int autoSchedule;
    public long dateCreated;
}
