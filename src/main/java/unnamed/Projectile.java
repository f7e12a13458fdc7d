package unnamed;

/**
 * One slot of the hit-spark pool: an animation shown once at a world position while active.
 */
public final class Projectile {
    public AnimationPlayer sprite;
    public boolean active;
    public int x;
    public int y;

    /**
     * @param spriteName animation name without the leading "/"
     * @param x world x
     * @param y world y
     * @param action action the spark starts on
     * @param loops loop count it starts with
     */
    public Projectile(String spriteName, int x, int y, int action, int loops) {
        // The name gets a leading "/", like the other animation names.
        this.sprite = new AnimationPlayer("/" + spriteName);
        this.x = x;
        this.y = y;
        // Set directly on the player, so the spark starts on this action and loop count without a
        // play call.
        this.sprite.actionIndex = action;
        this.sprite.loops = loops;
    }
}
