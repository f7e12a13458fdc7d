import java.io.DataOutputStream;

/**
 * Writes the enemy table /EnemyAiData.bin (read by unnamed.EnemyAiLoader), the chase-object table
 * /RotateAiData.bin (read by unnamed.AssetLoader) and the weather images of BackgroundLayers.
 */
public final class GenAi {
    public static void main(String[] args) throws Exception {
        // Enemy rows 0..3 = item kind 0..3 (D00, D06, D07, D08):
        // type, patrol range, speed, lives, attack delay, hold time.
        int[][] enemies = {
            {0, 48, 1, 2, 30, 0},
            {6, 32, 1, 1, 40, 0},
            {7, 40, 1, 2, 30, 40},
            {8, 40, 2, 2, 30, 40},
        };
        DataOutputStream out = GenUtil.open("EnemyAiData.bin");
        // Count first, then 10-byte rows: byte type, short range, byte speed, lives and delay, int
        // hold. The reader takes them in this order.
        out.writeInt(enemies.length);
        for (int[] e : enemies) {
            out.writeByte(e[0]);
            out.writeShort(e[1]);
            out.writeByte(e[2]);
            out.writeByte(e[3]);
            out.writeByte(e[4]);
            out.writeInt(e[5]);
        }
        out.close();

        // Chase rows 0..4 = item kind 0..4 (C00). ChaseAction reads kind as its mode,
        // index as the start angle, level as the circle radius, state as the angle step (circle)
        // or the walk speed (frame cycle), mode as the first walk direction, value as the frames
        // between direction changes. Row 4 (mode 0) stands still, to be held by a hand.
        Object[][] chase = {
            {1, "circle", 0, 48, 1, 0, 0},
            {2, "cycle", 0, 0, 2, 0, 20},
            {3, "distance", 0, 0, 0, 0, 0},
            {4, "timed", 0, 0, 0, 0, 0},
            {0, "held", 0, 0, 0, 0, 0},
        };
        out = GenUtil.open("RotateAiData.bin");
        // The leading int 0 and each row's leading byte 0 belong to the layout; dropping either
        // shifts every later field.
        out.writeInt(0);
        out.writeInt(chase.length);
        for (Object[] c : chase) {
            out.writeByte(0);
            out.writeByte((Integer) c[0]);
            // writeUTF adds a 2-byte length, so the row size varies with the name.
            out.writeUTF((String) c[1]);
            out.writeShort((Integer) c[2]);
            // writeByte keeps the low 8 bits, so the radius and the byte fields after it must stay
            // under 256.
            out.writeByte((Integer) c[3]);
            out.writeByte((Integer) c[4]);
            out.writeByte((Integer) c[5]);
            out.writeInt((Integer) c[6]);
        }
        out.close();

        // Weather drops of BackgroundLayers: W00 rain (stage 2), W01 snow (stage 3).
        GenUtil.split("W00", 2, 10, 0x99BBFF);
        GenUtil.split("W01", 4, 4, 0xFFFFFF);
    }
}
