import java.awt.Color;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes every animation (/NAME.bin plus its flat-colour sheets NAME_k.p/.i), the non-map images
 * and /main.mid. Animation file, as unnamed.AnimationResource reads it: byte sheet count, sheet
 * names (UTF); short action count; per action short frame count; per frame short duration, byte
 * sheet, short source x, y, width, height, short offset x, y from the anchor, byte zone count; per
 * zone byte type, short x, y, width, height. Every frame uses the top-left region of its sheet.
 * Anchors: characters and map objects at the bottom centre, menu and HUD parts at the centre
 * (or at the offsets given, relative to the point the game draws them at, mostly (160,120)).
 */
public class GenArt {
    /** Zone sets {type, x, y, w, h}, relative to the actor position (bottom centre). */
    static final int[][] PLAYER = {{0, -10, -40, 20, 40}, {3, -22, -44, 12, 12}, {4, 10, -44, 12, 12}};
    /**
     * Appended after the zone set to every frame of an action built with hit set. It may be null
     * only when no such action exists.
     */
    static final int[] PLAYER_HIT = {1, -24, -40, 48, 40};
    static final int[][] ENEMY = {{0, -12, -32, 24, 32}};
    static final int[] ENEMY_HIT = {1, -28, -32, 56, 32};
    /** Chase and charge objects also carry a type-3 grab zone: the player's hands take them through it. */
    static final int[][] CHASE = {{0, -12, -24, 24, 24}, {3, -12, -24, 24, 24}};
    static final int[][] CHARGE = {{0, -10, -20, 20, 20}, {1, -10, -20, 20, 20}, {3, -10, -20, 20, 20}};
    static final int[][] PICKUP = {{0, -10, -20, 20, 20}};
    static final int[][] NONE = {};

    /** Actions of the animation being built: {frames, w, h, dx, dy, sheet, duration, hit}. */
    static List<int[]> acts = new ArrayList<>();
    /**
     * write resets sheet and dur after each animation, but colours keeps counting so every sheet
     * gets a new hue.
     */
    static int sheet, dur = 100, colours;
    static boolean hit;

    /**
     * Adds count alike actions with the current sheet, dur and hit. dx, dy place the frame's top
     * left relative to the anchor.
     */
    static void at(int count, int frames, int w, int h, int dx, int dy) {
        for (int i = 0; i < count; i++)
            acts.add(new int[] {frames, w, h, dx, dy, sheet, dur, hit ? 1 : 0});
    }

    /** Centre anchor. */
    static void c(int count, int frames, int w, int h) {
        at(count, frames, w, h, -w / 2, -h / 2);
    }

    /** Bottom-centre anchor. */
    static void b(int count, int frames, int w, int h) {
        // A 24x40 frame gets (-12, -40), so its bottom edge sits on the anchor.
        at(count, frames, w, h, -w / 2, -h);
    }

    static int colour() {
        // Hue steps about 0.618 per call (0, 0.618, 0.236, 0.854), so neighbouring sheets differ.
        // The mask drops the alpha byte.
        return Color.HSBtoRGB(colours++ * 0.618034f % 1f, 0.7f, 0.75f) & 0xFFFFFF;
    }

    static void write(String name, int[][] zones, int[] hitZone) throws IOException {
        int sheets = 0;
        for (int[] a : acts)
            sheets = Math.max(sheets, a[5] + 1);
        DataOutputStream o = GenUtil.open(name + ".bin");
        o.writeByte(sheets);
        for (int s = 0; s < sheets; s++) {
            int w = 1, h = 1;
            for (int[] a : acts)
                if (a[5] == s) {
                    w = Math.max(w, a[1]);
                    h = Math.max(h, a[2]);
                }
            GenUtil.split(name + "_" + s, w, h, colour());
            o.writeUTF(name + "_" + s);
        }
        o.writeShort(acts.size());
        for (int[] a : acts) {
            o.writeShort(a[0]);
            // All frames of an action are written alike: same duration and sheet, source (0, 0),
            // and the action's size and offset.
            for (int f = 0; f < a[0]; f++) {
                o.writeShort(a[6]);
                o.writeByte(a[5]);
                for (int v : new int[] {0, 0, a[1], a[2], a[3], a[4]})
                    o.writeShort(v);
                o.writeByte(zones.length + a[7]);
                for (int z = 0; z < zones.length + a[7]; z++) {
                    int[] zone = z < zones.length ? zones[z] : hitZone;
                    o.writeByte(zone[0]);
                    for (int k = 1; k < 5; k++)
                        o.writeShort(zone[k]);
                }
            }
        }
        o.close();
        acts.clear();
        sheet = 0;
        dur = 100;
        hit = false;
    }

    public static void main(String[] args) throws IOException {
        // Player: frame counts per action (unnamed actions are 1-frame fillers); 5, 6 attack.
        int[] n00 = new int[42];
        // 42 actions of one frame each unless listed in counts. Action 41 instead gets 10 frames
        // of duration 300.
        java.util.Arrays.fill(n00, 1);
        int[][] counts = {{1, 4}, {2, 4}, {3, 2}, {4, 2}, {5, 3}, {6, 3}, {8, 2}, {9, 2}, {10, 4}, {11, 2},
            {20, 2}, {21, 2}, {22, 4}};
        for (int[] p : counts)
            n00[p[0]] = p[1];
        for (int i = 0; i < 42; i++) {
            hit = i == 5 || i == 6;
            dur = i == 41 ? 300 : 100;
            b(1, i == 41 ? 10 : n00[i], 24, 40);
        }
        write("N00", PLAYER, PLAYER_HIT);
        // Enemies: idle, walk, attack, hurt, defeated, catch.
        for (String e : new String[] {"D00", "D06", "D07", "D08"}) {
            // Six actions per enemy. hit is set only around the attack, so only its frames carry
            // the hit zone.
            b(1, 2, 24, 32);
            b(1, 4, 24, 32);
            hit = true;
            b(1, 3, 24, 32);
            hit = false;
            b(1, 2, 24, 32);
            b(1, 4, 24, 32);
            b(1, 2, 24, 32);
            write(e, ENEMY, ENEMY_HIT);
        }
        b(1, 2, 24, 24);
        b(1, 8, 24, 24);
        b(5, 2, 24, 24);
        write("C00", CHASE, null);
        b(1, 1, 20, 20);
        b(1, 2, 20, 20);
        b(1, 3, 20, 20);
        write("K00", CHARGE, null);
        for (int i = 0; i < 5; i++) {
            b(1, 4, 20, 20);
            write("P0" + i, PICKUP, null);
        }
        b(1, 1, 32, 32);
        write("M01", NONE, null);
        b(1, 1, 32, 32);
        write("M02", NONE, null);
        b(2, 2, 32, 32);
        write("A00", NONE, null);
        for (int i = 0; i < 3; i++) {
            // backdrop band over the lower half: the fill colour and the background animated
            // tiles stay visible above it
            at(1, 1, 320, 120, -160, 0);
            write("B0" + i, NONE, null);
        }
        b(4, 3, 24, 20); // speech bubble above the head
        write("U08", NONE, null);
        b(1, 2, 24, 32); // stage-exit marker
        write("U09", NONE, null);
        c(24, 4, 32, 32); // key hints
        write("U11", NONE, null);
        at(1, 1, 320, 20, -160, 100); // band under the scrolling text
        write("U12", NONE, null);

        // Title: 0 title plate over 1 the background, 2 a band scrolling down.
        at(1, 1, 240, 80, -120, -100);
        sheet = 1;
        c(1, 1, 320, 240);
        sheet = 2;
        c(1, 1, 320, 40);
        write("CG00", NONE, null);
        // Menu entries (state * 7 + entry): states 0, 1 selected, 2 shown, 3 sliding in, 4 landed.
        sheet = 1;
        // The action index is state * 7 + entry: state 0 on sheet 1 (0..6), state 1 three-frame
        // (7..13), states 2 and 3 on sheet 0 (14..27), state 4 two-frame (28..34).
        c(7, 1, 120, 28);
        c(7, 3, 120, 28);
        sheet = 0;
        c(14, 1, 120, 28);
        c(7, 2, 120, 28);
        write("U00", NONE, null);
        c(1, 1, 12, 12); // cursor (also the HUD mark)
        write("U01", NONE, null);
        // Soft keys and hints along the bottom edge: 0 right key, 3 left key, 2 and 4 control hints.
        at(1, 1, 48, 20, 112, 100);
        at(1, 1, 48, 20, -24, 100);
        at(1, 2, 60, 16, -70, 104);
        sheet = 1;
        at(1, 1, 48, 20, -160, 100);
        sheet = 2;
        at(1, 2, 60, 16, 10, 104);
        write("U02", NONE, null);
        for (int i = 0; i < 3; i++) { // dialog, help and about panels
            sheet = i;
            at(1, 1, 240, 180, -120, -72);
        }
        write("U03", NONE, null);
        // Pause menu: a bar on the selected one of six entries; groups of six per menu state.
        for (int i = 0; i < 24; i++) {
            sheet = i / 6;
            // Action i is entry i % 6 on sheet i / 6; i = 8 gives sheet 1, y -28.
            at(1, 1, 180, 26, -90, -84 + i % 6 * 28);
        }
        write("U04", NONE, null);
        for (int i = 0; i < 10; i++) { // choice and shop panels
            sheet = i % 2;
            at(1, 1, 240, 180, -120, -72);
        }
        write("U05", NONE, null);
        c(1, 1, 20, 20); // coin icon
        c(1, 4, 20, 20);
        write("U06", NONE, null);
        for (int i = 0; i < 9; i++) // heart bar, top left
            at(1, 1, 8 + 16 * i, 16, -150, -112);
        write("U07", NONE, null);
        c(2, 1, 16, 16); // page arrows
        write("U10", NONE, null);
        c(10, 2, 12, 16); // coin digits
        write("U14", NONE, null);
        b(2, 1, 16, 12); // speech pointer
        write("U15", NONE, null);
        c(25, 1, 24, 24);
        write("U16", NONE, null);
        c(1, 1, 320, 20); // message banner
        write("U17", NONE, null);
        c(2, 1, 160, 30); // result banner
        write("U18", NONE, null);
        c(2, 1, 24, 24); // choice / weapon icons
        write("E11", NONE, null);
        c(2, 1, 24, 24);
        write("E12", NONE, null);
        c(1, 4, 40, 40); // explosion
        write("F_01", NONE, null);
        c(1, 3, 24, 24); // hit effect
        write("F_05", NONE, null);
        at(1, 1, 110, 4, -55, 51); // rim along the bottom of the spotlight window
        write("MA1_02", NONE, null);

        // Images: {name, w, h}; names ending in .png are written as PNG, the rest split.
        String[][] images = {{"icon_01", "32", "32"}, {"icon_02", "32", "32"}, {"icon_03", "32", "32"},
            {"ua_02", "64", "24"}, {"ua_04", "64", "24"}, {"ua_03", "100", "100"},
            {"ua_11", "100", "22"}, {"ua_12", "100", "22"}, {"radar", "70", "70"},
            // digit sheets: one row of glyph cells in the order of their BitmapFont
            {"ua_06", "" + 11 * 12, "14"}, {"ua_07", "" + 12 * 17, "20"}, {"ua_08", "" + 12 * 17, "20"},
            {"ua_09", "" + 11 * 25, "28"}, {"ua_10", "" + 11 * 25, "28"},
            {"imgRec.png", "60", "20"}, {"logo0.png", "200", "100"}, {"logo1.png", "200", "100"},
            {"rcd1.png", "160", "90"}, {"rcd2.png", "160", "90"}, {"rcd3.png", "160", "90"}};
        for (String[] im : images) {
            int w = Integer.parseInt(im[1]), h = Integer.parseInt(im[2]);
            if (im[0].endsWith(".png"))
                GenUtil.png(im[0].substring(0, im[0].length() - 4), w, h, colour());
            else
                GenUtil.split(im[0], w, h, colour());
        }

        // A format-0 MIDI file: one track, three quarter notes C E G.
        DataOutputStream m = GenUtil.open("main.mid");
        m.writeBytes("MThd");
        // Header: 6 data bytes, format 0, one track, 96 ticks per quarter note.
        m.writeInt(6);
        m.writeShort(0);
        m.writeShort(1);
        m.writeShort(96);
        // Tempo 0x07A120 = 500000 µs per quarter (120 bpm), then program 0. Notes 60, 64 and 67
        // are each held 96 ticks, followed by end of track.
        int[] track = {0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xC0, 0,
            0, 0x90, 60, 64, 96, 0x80, 60, 0, 0, 0x90, 64, 64, 96, 0x80, 64, 0,
            0, 0x90, 67, 64, 96, 0x80, 67, 0, 0, 0xFF, 0x2F, 0};
        m.writeBytes("MTrk");
        // The length counts bytes, which holds because each entry is written as one byte. Deltas
        // stay under 128, so each fits a one-byte variable-length quantity.
        m.writeInt(track.length);
        for (int v : track)
            m.writeByte(v);
        m.close();
    }
}
