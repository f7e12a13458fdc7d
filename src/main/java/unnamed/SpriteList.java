package unnamed;

/**
 * The actors of a map, linked through Actor.next in the order they were added. An actor's id is
 * its zOrder.
 */
public final class SpriteList {
    public Actor head;
    private Actor tail;

    /**
     * world is not kept.
     */
    public SpriteList(TileMap world) {
    }

    public final void add(Actor actor) {
        // An actor must not be added twice: clearing next cuts off the actors that followed it.
        actor.next = null;
        if (head == null) {
            head = actor;
        } else {
            tail.next = actor;
        }
        tail = actor;
    }

    public final Actor findById(int id) {
        for (Actor actor = head; actor != null; actor = actor.next) {
            // Ids need not be unique; the first match in add order wins.
            if (actor.zOrder == id) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Like findById, but only an actor that is shown.
     */
    public final Actor findActiveById(int id) {
        for (Actor actor = head; actor != null; actor = actor.next) {
            if (actor.zOrder == id && actor.visible) {
                return actor;
            }
        }
        return null;
    }

    /**
     * The actor at the given place in the list, or null past its end.
     */
    public final Actor get(int index) {
        // A negative index returns head.
        Actor actor = head;
        for (int i = 0; i < index && actor != null; i++) {
            actor = actor.next;
        }
        return actor;
    }
}
