/*
 * Holds the game's shared static state: fonts, UI and input flags, message and popup queues,
 * switches, and the tables read from binary resources. The static block sets defaults when the
 * class is first used. loadAll runs Config.init, reads the map entry table, then the item table,
 * then the other loaders in a fixed order. It does this only once per run. Read errors in the two
 * tables loaded here are swallowed, so callers must tolerate null or partly filled arrays.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Application data and user preferences.
 */
public final class GameData {

    /**
     * Small font.
     */
    public static Font smallFont;

    /**
     * Taken from the small font when the class initializes, so it matches smallFont.
     */
    public static int fontHeight;

    /**
     * Large font.
     */
    public static Font largeFont;
    public static boolean musicEnabled;
    public static int entryTileX;
    public static int entryTileY;
    public static long popupShownAt;
    public static String[] messages;
    public static int[] itemIds;
    public static int[] itemCounts;
    public static boolean speechOpen;
    public static int speakerId;
    public static boolean dialogOpen;
    public static String[] choices;
    public static String narrationName;
    public static String narrationPlace;
    public static boolean narrationOpen;
    public static boolean scrollOpen;
    public static int scrollX;
    public static int scrollY;
    public static boolean awaitingKey;
    public static int capturedKey;
    public static boolean keysIgnored;
    public static boolean playerInControl, flagB;
    public static int keyCode;
    public static boolean keyHeld;
    /**
     * Nineteen flags; resetSwitches clears every one and zeroes switchCount and selectedIndex.
     */
    public static boolean switches[] = new boolean[19];
    public static int switchCount;
    public static int selectedIndex;
    public static Vector effects;
    public static Vector messageQueue;
    public static Vector lockedKeys;
    public static Vector popupQueue;
    public static TextPanel popup;
    public static int popupTime;
    public static boolean popupShown;
    public static DataEntry[] mapEntries;
    public static int cameraTargetId;
    public static int cameraLock;
    public static int money;
    public static boolean soundOn;
    public static int fightResult;

    public static Hashtable cache;

    /**
     * Entries of the item table, read from a .bin resource.
     */
    public static Item[] resources;

    static {
        // Static initializers run in text order, so the declaration of frameCount further down
        // assigns 0 again after this block.
        frameCount = 0;
        // MIDP constants: face 0 is system and style 0 is plain; size 8 is small and 16 (below) is
        // large.
        smallFont = Font.getFont(0, 0, 8);
        fontHeight = smallFont.getHeight();
        smallFont.charWidth('啊');
        largeFont = Font.getFont(0, 0, 16);
        Font.getFont(0, 0, 0);

        musicEnabled = true;
        entryTileX = 0;
        entryTileY = 0;
        keysIgnored = false;
        flagB = false;
        keyCode = 0;
        keyHeld = false;

        switchCount = 0;
        selectedIndex = 0;
        effects = new Vector();
        messageQueue = new Vector();
        lockedKeys = new Vector();
        popupQueue = new Vector();
        popupTime = 2000;

        soundOn = false;

        cache = new Hashtable();

    }

    public static int frameCount = 0;

    /**
     * Load the Item Table.
     */
    private static void loadResourceTable() {
        try {
            // Config.dataName is only valid after Config.init, which loadAll calls before this
            // method.
            String fileName = "/" + Config.dataName + ".bin";
            DataInputStream inputStream = GameUtil.openStream(fileName);
            String fileTag = inputStream.readUTF(); // Get the file identifier.

            // Read data entry count:
            int len = inputStream.readInt();
            // A negative count throws, and the empty catch leaves resources null; a count of 0
            // gives an empty array.
            GameData.resources = new Item[len];

            // For each item in the item table:
            for (int i = 0; i < len; i++) {
                // Each record is read as two strings, three ints and two more strings, and the
                // last string becomes description. The reads must follow the file's layout or
                // every later record is misread.
                GameData.resources[i] = new Item(i);
                String name = inputStream.readUTF();
                String extra = inputStream.readUTF();
                int actorType = inputStream.readInt();
                int kind = inputStream.readInt();
                int value = inputStream.readInt();
                String desc = inputStream.readUTF();
                GameData.resources[i].name = name;
                GameData.resources[i].actorType = actorType;
                GameData.resources[i].kind = kind;
                GameData.resources[i].description = inputStream.readUTF();
            }

            // If a read fails partway, resources keeps the items made so far, and the slots after
            // them stay null.
            inputStream.close();
        } catch (Exception ex) {
        }
    }

    public static void loadAll() {
        // The flag is set before loading, so a load that fails is never retried.
        if (initialized)
            return; // Data has already been loaded.
        initialized = true;

        // Must run first because every resource name used below comes from Config.
        Config.init();

        try {
            String fileName = "/" + Config.entryTableName + ".bin";
            DataInputStream inputStream = GameUtil.openStream(fileName);
            String fileTag = inputStream.readUTF();

            int len = inputStream.readInt();
            // On a failed read, mapEntries may be null or may hold null slots after the last full
            // record.
            mapEntries = new DataEntry[len];

            // For each data entry in the map table:
            for (int i = 0; i < len; i++) {
                String entryId = inputStream.readUTF();
                String desc = inputStream.readUTF();
                String entryData = inputStream.readUTF();
                mapEntries[i] = new DataEntry(entryId, desc, entryData);
            }

            inputStream.close();
        } catch (Exception ex) {
        }
        // These run whether or not the entry table loaded, always in this order.
        loadResourceTable();
        EnemyAiLoader.load();
        AssetLoader.load();
        WorldMapLoader.load();
        MapBackLoader.load();
        BananaPriceLoader.load();
    }

    public static void resetSwitches() {
        switchCount = 0;
        selectedIndex = 0;
        for (int i = 0; i < switches.length; i++) {
            switches[i] = false;
        }
    }

    public static void addMessage(String message) {
        // Entries are appended in order; duplicates are kept.
        messageQueue.addElement(message);
    }

    public static void setKeyCode(int code) {
        keyCode = code;
    }

    /**
     * Translate a raw keypress value to a key code value: negative codes pass through,
     * some letter codes map to the keypad digits, '*' and '#'.
     * @param rawKey
     * @return The key code value associated with the raw keypress value.
     */
    public static int mapKeyCode(int rawKey) {

        // Negative codes -1 to -7 pass through unchanged. For example, 98 ('b') gives 56 ('8') and
        // 106 ('j') gives 35 ('#'). Any other code, such as 97 or -8, returns 0.
        switch (rawKey) {
            case -1:
                return -1;
            case -2:
                return -2;
            case -3:
                return -3;
            case -4:
                return -4;
            case -5:
                return -5;
            case -6:
                return -6;
            case -7:
                return -7;
            case 98:
                return 56;
            case 102:
                return 52;
            case 103:
                return 53;
            case 104:
                return 54;
            case 106:
                return 35;
            case 117:
                return 42;
            case 118:
                return 55;
            case 116:
                return 50;
            case 109:
                return 48;
            case 114:
                return 49;
            case 121:
                return 51;
            case 110:
                return 57;
        }
        return 0;
    }

    /**
     * Starts false, so the first loadAll call does the loading.
     */
    private static boolean initialized; // True if data has already been loaded once.
}
