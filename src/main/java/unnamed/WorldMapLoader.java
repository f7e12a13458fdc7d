/*
 * Reads WorldMapData.bin into a byte-value array and then an array of WorldMapTile records. Each
 * record is a fixed sequence of bytes, ints and a string, read in file order. Any read failure
 * prints the stack trace and leaves the arrays partly filled, with null slots after the last
 * complete tile.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Loads the world map data.
 */
public final class WorldMapLoader {

    public static WorldMapTile[] tiles;
    private static int[] mapData;

    /**
     * Load the WorldMapData file.
     */
    public static void load() {
        String str = "/WorldMapData.bin";
        try {
            DataInputStream stream = GameUtil.openStream(str);
            int count = stream.readInt();
            mapData = new int[count];
            for (int i = 0; i < mapData.length; i++) {
                mapData[i] = stream.readByte();
            }
            count = stream.readInt();
            tiles = new WorldMapTile[count];
            for (int i = 0; i < count; i++) { // For each entry:
                WorldMapTile tile = new WorldMapTile();
                // Signed bytes, so x and y range from -128 to 127.
                tile.x = stream.readByte();
                tile.y = stream.readByte();
                tile.scriptId = stream.readInt();
                tile.seed = stream.readInt();
                tile.param = stream.readInt();
                tile.layer = stream.readByte();
                tile.width = stream.readByte();
                tile.height = stream.readByte();
                tile.label = stream.readUTF();
                // A trailing byte in each record is consumed to keep the next record aligned.
                stream.readByte();
                tiles[i] = tile;
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
