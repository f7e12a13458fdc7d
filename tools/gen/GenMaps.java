import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the data tables (/ItemData.bin, /EntryData.bin, /WorldMapData.bin, /MapBackSprite.bin,
 * /BananaPrice.bin), the maps /map_N.map in the order unnamed.TileMap.loadMap reads them, and
 * their flat-colour tile sheets and map images (split .p/.i).
 * <p>
 * Every map is 15 rows of 16-pixel tiles with the floor top at row 11 (y 176) and walls in the
 * first and last columns; blocks are {col, row, width, height, tile char}. Item objects are
 * {item id, tile x, tile y} (the actor's bottom centre), records {x, y, entry id} in pixels,
 * script events {script, type, x, y, w, h, actor id}, stage triggers {map, x, y, w, h, entryTileX,
 * entryTileY} (the player enters the map at entryTileX*16, entryTileY*16-40 unless it has a record
 * with id 0).
 */
public final class GenMaps {
    /**
     * The floor top row 11 starts at y = 11 * 16 = 176; rows 12 to 14 are filled solid below it.
     */
    static final int H = 15, FLOOR = 11;
    /** Tile chars: index of the tile sheet (= global tile number), solid, layer. */
    static final String TILES = "#=-d";
    static final String[] SHEETS = {"mt0", "mt1", "mt2", "mt3"};

    public static void main(String[] args) throws IOException {
        tables();
        // Indexed in step with SHEETS, so it needs at least SHEETS.length entries.
        int[] sheetRgb = {0x8B5A2B, 0x4CAF50, 0x9E9E9E, 0x6A3D8F};
        for (int i = 0; i < SHEETS.length; i++)
            GenUtil.split(SHEETS[i], 16, 16, sheetRgb[i]);
        GenUtil.split("ms0", 320, 40, 0x5C8A5C); // fixed group: hills, fixed to the screen
        GenUtil.split("ms1", 32, 16, 0x2E7D32); // back group: bush behind the actors
        GenUtil.split("ms2", 48, 8, 0x66BB6A); // front group: grass in front of the actors
        GenUtil.split("mc0", 48, 16, 0xEEEEEE); // drifting cloud
        GenUtil.split("mc1", 8, 8, 0xCC8844); // falling leaf

        // Tutorial (a new game; its goal opens the level choice): start, guide M01 (id 1, on-load and near scripts), M02 (id 2,
        // area script), bananas, a block to jump, the silver coin, the goal on a ledge, a held
        // object, an ordinary enemy and the exit to map_1 at the right end.
        map("map_0", "0_00", 60, new int[][] {{16, 9, 3, 2, '#'}, {31, 9, 2, 2, '#'}, {34, 7, 6, 1, '-'}},
                new int[][] {{10, 12, 11}, {10, 14, 11}, {11, 17, 9}, {10, 20, 11}, {13, 28, 11},
                    {10, 35, 7}, {9, 37, 7}, {4, 44, 9}, {5, 50, 11}},
                new int[][] {{80, 176, 0}, {144, 176, 1}, {480, 176, 2}},
                new Object[][] {{"m0_load.txt", 1, 0, 0, 0, 0, 1}, {"m0_area.txt", 0, 336, 96, 32, 96, 2},
                    {"m0_near.txt", 2, 0, 0, 0, 0, 1}},
                new Object[][] {{"map_1", 896, 112, 32, 80, 5, 13}});
        // Forest (rain), no start record (entered at each door's entry point): chase objects of every row, the charge object, the enemies
        // (the catching types 7 and 8 before the D00/D06 band), the gold coin, the touch script behind the two type-6 enemies,
        // doors to map_2 (on the ledge the block's jump reaches, and at the right end) and back to map_0.
        map("map_1", "2_01", 80, new int[][] {{19, 9, 2, 2, '#'}, {22, 7, 5, 1, '-'}, {71, 9, 2, 2, '#'}},
                new int[][] {{10, 6, 11}, {10, 8, 11}, {15, 12, 6}, {1, 15, 8}, {12, 24, 7}, {2, 29, 11},
                    {3, 33, 9}, {4, 36, 9}, {14, 39, 8}, {5, 43, 11}, {6, 48, 11}, {6, 52, 11},
                    {7, 31, 11}, {8, 37, 11}, {11, 74, 11}, {11, 17, 11}, {10, 28, 11}},
                new int[][] {},
                new Object[][] {{"m1_touch.txt", 4, 880, 112, 32, 64, 0}},
                new Object[][] {{"map_2", 400, 48, 32, 64, 4, 13}, {"map_0", 16, 112, 24, 80, 5, 13},
                    {"map_2", 1216, 112, 32, 80, 4, 13}});
        // Dark cave (stage 1): no start record, entered at the trigger's entry point.
        map("map_2", "1_02", 40, new int[][] {{14, 9, 3, 2, '#'}, {24, 7, 5, 1, '-'}},
                new int[][] {{10, 8, 11}, {10, 10, 11}, {10, 12, 11}, {11, 15, 9}, {13, 26, 7}, {5, 32, 11}},
                new int[][] {}, new Object[][] {},
                new Object[][] {{"map_1", 16, 112, 24, 80, 5, 13}});
        // Levels 1-2 (a type-8 enemy on open ground), 1-3, 2-1: no triggers, so the radar aims at
        // actor 11, the goal.
        int[][] blocks = {{14, 9, 2, 2, '#'}, {26, 7, 5, 1, '-'}, {38, 9, 2, 2, '#'}};
        int[][] recs = {{80, 176, 0}, {200, 176, 1}, {600, 176, 2}};
        map("map_3", "0_03", 50, blocks, level(12, 8, 3, 11), recs, new Object[][] {}, new Object[][] {});
        map("map_4", "3_04", 50, blocks, level(13, 6, 7, 11), recs, new Object[][] {}, new Object[][] {});
        map("map_5", "2_05", 50, blocks, level(12, 8, 14, 9), recs, new Object[][] {}, new Object[][] {});
    }

    /** Ten pickups and two objects with the coin on the ledge, then the goal as object 11. */
    static int[][] level(int coin, int a, int b, int row) {
        // An item's y is the row of the solid tile it stands on: {11, 15, 9} stands on the '#'
        // block at columns 14-15, row 9, and the coin at (28, 7) stands on the ledge over columns
        // 26-30.
        return new int[][] {{10, 5, 11}, {10, 7, 11}, {10, 9, 11}, {10, 11, 11}, {11, 15, 9}, {10, 20, 11},
            {a, 23, 11}, {coin, 28, 7}, {10, 32, 11}, {b, 35, row}, {10, 42, 11}, {9, 46, 11}};
    }

    static void tables() throws IOException {
        // types, kinds and notes are read with the same index as names, so all four must have the
        // same length.
        String[] names = {"C00", "C00", "C00", "C00", "C00", "D00", "D06", "D07", "D08",
            "P00", "P01", "P02", "P03", "P04", "K00", "C00"};
        // An object's id is its row, and id 0 is the player's (camera, speakers): row 15 is the
        // circle that the maps place, row 0 is never placed.
        int[] types = {0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 0};
        int[] kinds = {0, 1, 2, 3, 4, 0, 1, 2, 3, 0, 1, 2, 3, 4, 0, 0};
        String[] notes = {"circle", "cycle", "distance", "timed", "held", "enemy", "enemy 6", "enemy 7",
            "enemy 8", "goal", "banana", "five bananas", "gold coin", "silver coin", "charge", "circle"};
        DataOutputStream o = GenUtil.open("ItemData.bin");
        o.writeUTF("ItemData");
        o.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            o.writeUTF(names[i]);
            o.writeUTF("");
            o.writeInt(types[i]);
            o.writeInt(kinds[i]);
            o.writeInt(0);
            o.writeUTF("");
            o.writeUTF(notes[i]);
        }
        o.close();

        // The index here is the entry id used by the records' third field and the events' actor
        // id.
        String[][] entries = {{"N00", "player"}, {"M01", "guide"}, {"M02", "friend"}};
        o = GenUtil.open("EntryData.bin");
        o.writeUTF("EntryData");
        o.writeInt(entries.length);
        for (String[] e : entries) {
            o.writeUTF(e[0]);
            o.writeUTF(e[1]);
            o.writeUTF("");
        }
        o.close();

        // Levels "world-stage": the tutorial map_0 is 1-1; the goal of 1-3 (the last but one) leads
        // to the ending, and 2-1 is then listed, gated by GameStrings.levelGates (10 silver).
        Object[][] levels = {{1, 1, "map_0"}, {1, 2, "map_3"}, {1, 3, "map_4"}, {2, 1, "map_5"}};
        o = GenUtil.open("WorldMapData.bin");
        o.writeInt(0);
        o.writeInt(levels.length);
        for (Object[] l : levels) {
            // World and stage are written as single bytes, so each must stay within 0..255.
            o.writeByte((Integer) l[0]);
            o.writeByte((Integer) l[1]);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeUTF((String) l[2]);
            o.writeByte(0);
        }
        o.close();

        // Backdrop rows picked by a layout code's first digit; the value is the stage:
        // 1 dark, 2 rain (W00), 3 snow (W01), 0 plain.
        Object[][] backs = {{"B00", 0}, {"B01", 1}, {"B02", 2}, {"B00", 3}};
        o = GenUtil.open("MapBackSprite.bin");
        o.writeInt(0);
        o.writeInt(backs.length);
        for (int i = 0; i < backs.length; i++) {
            // The row index is written as a byte, so past 255 rows it wraps.
            o.writeByte(i);
            o.writeUTF("");
            o.writeUTF((String) backs[i][0]);
            o.writeByte((Integer) backs[i][1]);
        }
        o.close();

        // Banana prices: 0 '#' invincibility, 1 silver coin, 2 gold coin, 3 light bomb, 4 '*' heart,
        // 5 revive (350, as the failure screen's offer says).
        int[] prices = {5, 3, 6, 5, 10, 350};
        o = GenUtil.open("BananaPrice.bin");
        o.writeInt(0);
        o.writeInt(prices.length);
        for (int i = 0; i < prices.length; i++) {
            o.writeByte(i);
            o.writeUTF("");
            o.writeInt(prices[i]);
        }
        o.close();
    }

    static void map(String name, String code, int w, int[][] blocks, int[][] items, int[][] recs,
            Object[][] events, Object[][] exits) throws IOException {
        // Indexed [row][column]. No fill below clips to the grid, so a block or door outside it
        // throws ArrayIndexOutOfBoundsException.
        char[][] g = new char[H][w];
        for (int r = 0; r < H; r++)
            for (int c = 0; c < w; c++)
                g[r][c] = c == 0 || c == w - 1 || r > FLOOR ? '#' : r == FLOOR ? '=' : '.';
        for (Object[] e : exits) // a door behind each trigger, standing on the floor or a ledge
            fill(g, (Integer) e[1] / 16, Math.min(FLOOR, ((Integer) e[2] + (Integer) e[4]) / 16) - 3, 2, 3, 'd');
        // Blocks are filled after doors, so a block overlapping a door replaces it.
        for (int[] b : blocks) {
            fill(g, b[0], b[1], b[2], b[3], (char) b[4]);
            if (b[4] == '#')
                fill(g, b[0], b[1], b[2], 1, '=');
        }

        DataOutputStream o = GenUtil.open(name + ".map");
        // The sheet count is a single byte.
        o.writeByte(SHEETS.length);
        for (String s : SHEETS)
            o.writeUTF(s);
        o.writeUTF(code);
        o.writeInt(16);
        o.writeInt(16);
        o.writeInt(w);
        o.writeInt(H);
        o.writeByte(2);
        // layer 0: doors behind, layer 1: the solid tiles; column by column
        for (int layer = 0; layer < 2; layer++)
            for (int c = 0; c < w; c++)
                for (int r = 0; r < H; r++)
                    o.writeInt((g[r][c] == 'd') == (layer == 0) ? TILES.indexOf(g[r][c]) : -1);
        o.write(new byte[2 * w * H]); // draw transform 0 for every cell
        for (int c = 0; c < w; c++)
            for (int r = 0; r < H; r++)
                o.writeBoolean(!solid(g[r][c])); // true = passable
        o.writeBoolean(true);
        o.writeInt(items.length);
        for (int[] it : items) {
            o.writeInt(it[0]);
            o.writeInt(it[1]);
            o.writeInt(it[2]);
        }
        // The map width in pixels, e.g. 60 columns give 960; sprite positions scale with it.
        int px = w * 16;
        // the fixed (behind the tiles), back (behind the actors) and front groups
        sprites(o, new Object[][] {{"ms0", -1, 0, 136, 320, 40}, {"A00", 0, 280, 40, 0, 0}});
        sprites(o, new Object[][] {{"ms1", -1, px / 3, 160, 32, 16}, {"A00", 1, px / 2, 176, 0, 0}});
        sprites(o, new Object[][] {{"ms2", -1, px * 2 / 3, 168, 48, 8}, {"A00", 0, px * 3 / 4, 176, 0, 0}});
        o.writeInt(recs.length);
        for (int[] r : recs) {
            o.writeInt(r[0]);
            o.writeInt(r[1]);
            o.writeInt(r[2]);
            o.writeByte(0);
            o.writeByte(0);
        }
        o.writeInt(events.length);
        for (Object[] e : events) {
            // Fields are written in the order x, y, w, h, type, script, actor id, not in the
            // array's order. Each short keeps only 16 bits, so values must stay within
            // -32768..32767.
            for (int i = 2; i < 6; i++)
                o.writeShort((Integer) e[i]);
            o.writeByte((Integer) e[1]);
            o.writeBoolean(false);
            o.writeUTF((String) e[0]);
            o.writeShort((Integer) e[6]);
            o.writeBoolean(false);
        }
        // At most 255 exits fit in the count byte.
        o.writeByte(exits.length);
        for (Object[] e : exits) {
            o.writeUTF((String) e[0]);
            // Width comes before x and height before y. The reader depends on this order.
            o.writeShort((Integer) e[3]); // width
            o.writeShort((Integer) e[1]); // x
            o.writeShort((Integer) e[4]); // height
            o.writeShort((Integer) e[2]); // y
            o.writeInt((Integer) e[5]);
            o.writeInt((Integer) e[6]);
        }
        // drifting images {name, x, y, frames per pixel across, down, background}
        Object[][] anims = {{"mc0", 40, 24, 3, 0, false}, {"mc1", px / 2, 0, 4, 2, false}, {"mc0", px / 4, 48, 2, 0, true}};
        o.writeByte(anims.length);
        for (Object[] a : anims) {
            o.writeUTF((String) a[0]);
            o.writeShort((Integer) a[1]);
            o.writeShort((Integer) a[2]);
            o.writeByte((Integer) a[3]);
            o.writeByte((Integer) a[4]);
            o.writeBoolean((Boolean) a[5]);
        }
        o.writeInt(0x6699CC); // fill colour
        o.close();
    }

    /** {name, animation action (-1: an image), x, y, width, height}. */
    static void sprites(DataOutputStream o, Object[][] list) throws IOException {
        o.writeInt(list.length);
        for (Object[] s : list) {
            int action = (Integer) s[1];
            // A flag selects whether an int action or one padding byte follows, so both branches
            // keep the reader aligned.
            o.writeBoolean(action >= 0);
            if (action >= 0)
                o.writeInt(action);
            else
                o.writeByte(0);
            o.writeUTF((String) s[0]);
            for (int i = 2; i < 6; i++)
                o.writeInt((Integer) s[i]);
            o.writeShort(0);
            o.writeShort(0); // foot height
        }
    }

    /**
     * The cell is set to ch without checking its old value, so a later fill overwrites an earlier
     * one.
     */
    static void fill(char[][] g, int c0, int r0, int w, int h, char ch) {
        for (int r = r0; r < r0 + h; r++)
            for (int c = c0; c < c0 + w; c++)
                g[r][c] = ch;
    }

    static boolean solid(char ch) {
        return ch == '#' || ch == '=' || ch == '-';
    }
}
