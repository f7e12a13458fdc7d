package unnamed;

/**
 * Row of the item table: the animation name, the actor type (quantity: 0 chase, 1 NPC, 2 pickup,
 * 3 charge) and its kind (rarity).
 */
public final class Item {
    public int index;
    public String name;
    public int quantity;
    public int rarity;
    public String description;

    public Item(int index) {
        this.index = index;
    }
}
