/*
 * Reads MapBackSprite.bin in two parts. The first is a count followed by that many byte values,
 * kept in backData. The second is a count of records, each stored as a TextItem with a label and a
 * kind. A failure prints the stack trace and can leave the arrays partly filled.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Loads the map background sprite table.
 */
public final class MapBackLoader {

    private static int[] backData;
    public static TextItem[] backSprites;

    /**
     * Load the map background sprite file.
     */
    public static void load() {
        String str = "/MapBackSprite.bin";
        try {
            DataInputStream stream = GameUtil.openStream(str);
            int count = stream.readInt();
            backData = new int[count];
            for (int i = 0; i < backData.length; i++) {
                // readByte is signed, so stored values above 127 come back negative.
                backData[i] = stream.readByte();
            }
            count = stream.readInt();
            backSprites = new TextItem[count];

            for (int i = 0; i < count; i++) {
                TextItem item = new TextItem();
                // These fields are read only so that label and kind line up with the stream.
                stream.readByte(); // Unused.
                stream.readUTF(); // Unused.
                item.label = stream.readUTF();
                item.kind = stream.readByte();
                backSprites[i] = item;
            }
            stream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
