package unnamed;

/**
 * Row of the item table: the animation name, the actor type (0 chase, 1 NPC, 2 pickup,
 * 3 charge) and its kind.
 */
public final class Item {
    public int index;
    public String name;
    public int actorType;
    public int kind;
    public String description;

    /**
     * Only index is set; the other fields stay null or 0 until assigned.
     */
    public Item(int index) {
        this.index = index;
    }
}
