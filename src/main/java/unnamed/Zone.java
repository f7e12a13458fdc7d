package unnamed;

/**
 * One collision box of an animation frame, relative to the actor position.
 * Types: 0 body, 1 attack, 3 left hand, 4 right hand.
 */
public final class Zone {
    public int type;
    /**
     * Offsets are from the actor position; negative y lies above it.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
