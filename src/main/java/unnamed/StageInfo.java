package unnamed;

/**
 * A plain data record with public fields.
 */
public final class StageInfo {
    public String label;
    public int kind;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int frames;
}
