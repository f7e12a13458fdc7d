/*
 * Holder with public fields: a label, x, y, width, height and an entry tile position.
 */
package unnamed;

public final class StageInfo {
    public String label;
    public int x;
    public int y;
    public int width;
    public int height;
    public int entryTileX;
    public int entryTileY;
}
