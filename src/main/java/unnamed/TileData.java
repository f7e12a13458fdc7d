/*
 * Plain holder of one tile's index, kind, level, mode, state and value.
 */
package unnamed;

public final class TileData
{
  public short index;
  public byte kind; public byte level; public byte mode = 0;
  public byte state;
  public int value;
}
