package unnamed;

import java.io.DataInputStream;

/**
 * Reads the enemy table /EnemyAiData.bin into static arrays, one slot per enemy kind (Item.kind).
 */
public final class EnemyAiLoader {

    /** Enemy type: 6 is counted when beaten, 7 swallows and 8 captures the player. */
    public static int[] types;
    /** Half width of the patrol round the home point, in pixels. */
    public static int[] ranges;
    /** Pixels walked per frame. */
    public static int[] speeds;
    /** Hits it takes to be beaten. */
    public static int[] lives;
    /** Frames between two attacks. */
    public static int[] attackDelays;
    /** Frames a type 7 or 8 holds the player. */
    public static int[] holdTimes;

    /**
     * Must run before any NpcActor.setKind, which indexes these arrays by kind. A kind at or past
     * the count throws. If reading fails after the count, the rest of the slots stay 0.
     */
    public static void load() {
        try {
            DataInputStream stream = GameUtil.openStream("/EnemyAiData.bin");
            // A record count and the records: type, a short range, speed, lives, attack delay and
            // an int hold time.
            int count = stream.readInt();
            types = new int[count];
            ranges = new int[count];
            speeds = new int[count];
            lives = new int[count];
            attackDelays = new int[count];
            holdTimes = new int[count];
            for (int i = 0; i < count; i++) {
                // Bytes are read signed, so a stored value above 127 comes back negative.
                types[i] = stream.readByte();
                ranges[i] = stream.readShort();
                speeds[i] = stream.readByte();
                lives[i] = stream.readByte();
                attackDelays[i] = stream.readByte();
                // Records have no padding, so every field must be read in this order or the rest
                // shifts.
                holdTimes[i] = stream.readInt();
            }
        } catch (Exception e) {
            // Printed and swallowed like the other loaders.
            e.printStackTrace();
        }
    }
}
