package unnamed;

/**
 * Row of the map-entry table: the animation name of the player and of the map object records.
 */
public final class DataEntry {
    public String entryId;
    public String desc;
    public String entryData;

    /**
     * Keeps the three strings as given; none is checked for null or empty.
     */
    public DataEntry(String entryId, String desc, String entryData) {
        this.entryId = entryId;
        this.desc = desc;
        this.entryData = entryData;
    }
}
