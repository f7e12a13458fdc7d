/*
 * Holds one world map record, filled field by field by WorldMapLoader.
 */
package unnamed;

public final class WorldMapTile {

    public byte x;
    public byte y;
    public int scriptId;
    public int seed;
    public int param;
    public byte layer;
    public byte width;
    public byte height;
    public String label;

}
