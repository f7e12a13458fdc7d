/*
 * Reads one binary resource into two static arrays during load(): a length-prefixed run of bytes
 * into data, then a count-prefixed list of fixed-layout records into entries. On any exception the
 * trace is printed, and the arrays keep whatever had been assigned before the failure.
 */
package unnamed;

import java.io.DataInputStream;

public final class AssetLoader
{

    private static int[] data;
    public static TileData[] entries;

    public static void load()
    {
        String path = "/RotateAiData.bin";
        try
        {
            DataInputStream stream = GameUtil.openStream(path);
            data = new int[stream.readInt()];
            for(int i = 0; i < data.length; i++)
                data[i] = stream.readByte();

            entries = new TileData[stream.readInt()];
            for(int j = 0; j < entries.length; j++)
            {
                TileData entry = new TileData();
                // Record layout, read in this order: one skipped byte, kind, a skipped UTF string,
                // a 16-bit index, then level, state and mode bytes, then a 32-bit value.
                stream.readByte();
                entry.kind = stream.readByte();
                stream.readUTF();
                entry.index = stream.readShort();
                entry.level = stream.readByte();
                entry.state = stream.readByte();
                entry.mode = stream.readByte();
                entry.value = stream.readInt();
                entries[j] = entry;
            }
            stream.close();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
