package unnamed;

/**
 * Game constants: image format and the names of the data tables and shared animations.
 */
public final class Config {
    /**
     * False: images are split into name.p and name.i pieces that PngImageLoader joins.
     */
    public static boolean usePng;
    public static String dataName;
    public static String entryTableName;
    public static String bubbleImage;
    public static String defaultSprite;

    /**
     * Must run before any of these fields is read; until then the four names are null.
     */
    public static void init() {
        usePng = false;
        dataName = "ItemData";
        entryTableName = "EntryData";
        bubbleImage = "U08";
        defaultSprite = "U09";
    }
}
