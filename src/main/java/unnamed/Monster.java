package unnamed;

/**
 * One row of the Monsters table. type holds MVP, MINI or COMMON.
 */
public class Monster {
    public int id;
    public String name;
    public int level;
    public String race;
    public String type;
    public String element;
    public String size;
}
