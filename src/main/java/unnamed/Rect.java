package unnamed;

/**
 * Plain rectangle in pixels: a trigger area from the map, or a zone placed at an actor.
 */
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * No checks: a zero or negative width or height is kept as given.
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * For logs only, for example "(3,4 16x16)".
     */
    public String toString() {
        return "(" + x + "," + y + " " + width + "x" + height + ")";
    }
}
