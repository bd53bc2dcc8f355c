package zalnozo.primemobileerp;

/**
 * One category (or group) row of the tree: its id, description, the id of its parent (0 for a
 * top-level category), its order among siblings (the query already sorts by it) and its level (1 for top level).
 */
public class Katigoria {

    private int id;
    private String perigrafi;
    private int parent_id;
    private int level;

    public Katigoria(int id, String perigrafi, int parent_id, int sira, int level) {
        this.id = id;
        this.perigrafi = perigrafi;
        this.parent_id = parent_id;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getPerigrafi() {
        return perigrafi;
    }

    public int getParent_id() {
        return parent_id;
    }

    public int getLevel() {
        return level;
    }
}
