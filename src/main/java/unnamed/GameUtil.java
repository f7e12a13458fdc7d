package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Utility class with helper methods.
 */
public final class GameUtil {

    public static int nextPositive() {
        // Unsigned shift drops the sign bit, so the result is 0 to Integer.MAX_VALUE.
        return random.nextInt() >>> 1;
    }

    public static int randomBelow(int bound) {
        // Throws ArithmeticException for bound 0.
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Given a minimum and maximum value, return a random number inclusively between them.
     * @param min Minimum value.
     * @param max Maximum value.
     * @return Random number
     */
    public static int randomRange(int min, int max) {
        // Needs max >= min; for example min 3 and max 5 gives 3 + (n % 3), so 3 to 5.
        return nextPositive() % (max - min + 1) + min;
    }

    /**
     * Split a string at each occurrence of a delimiter.
     * @param text
     * @param delimiter
     * @return sub strings
     */
    public static String[] split(String text, String delimiter) {
        Vector vector = new Vector();
        Object unused = null;
        int start = 0;
        int index = 0;
        index = text.indexOf(delimiter);

        // Adjacent delimiters yield empty strings, and the trailing text is always added, so n
        // delimiters give n + 1 parts; an empty delimiter never advances and loops forever.
        while ((index < text.length()) && (index != -1)) {
            vector.addElement(text.substring(start, index));

            start = index + delimiter.length();
            index = text.indexOf(delimiter, index + delimiter.length());
        }

        vector.addElement(text.substring(start));
        String[] parts = new String[vector.size()];

        for (int k = 0; k < vector.size(); k++) {
            parts[k] = ((String) vector.elementAt(k));
        }

        return parts;
    }

    /**
     * Split a string over new-lines based on specified width and font.
     * @param font
     * @param text
     * @param maxWidth
     * @return lined strings
     */
    public static String[] wrapText(Font font, String text, int maxWidth) {
        Object unused = null;
        Vector vector = new Vector();
        StringBuffer line = new StringBuffer();
        char c;

        for (int i = 0; i < text.length(); i++) {

            // An escape is a backslash followed by 'n' in the text; it must not sit at the
            // second-to-last position, because the i < length - 2 check then fails.
            if (((c = text.charAt(i)) == '\\') && (i < text.length() - 2) && (text.charAt(i + 1) == 'n')) { // New line indicator found:
                vector.addElement(line.toString());

                line.delete(0, line.toString().length());
                i++;
            } else if (font.stringWidth(line.toString() + text.charAt(i)) > maxWidth) { // A new line is needed:
                vector.addElement(line.toString());

                line.delete(0, line.toString().length());
                line.append(c);
            } else {
                line.append(c);
            }
        }

        vector.addElement(line.toString());

        String[] lines = new String[vector.size()];

        vector.copyInto(lines);

        return lines;
    }

    /**
     * Load the image from a resource.
     * @param path Resource path to the image.
     * @return Loaded image.
     */
    public static Image loadImage(String path) {
        // With usePng set, every path gets .png and goes through the platform loader; null is
        // returned on IOException.
        if ((Config.usePng) && (!path.endsWith(".png"))) { // load png
            path = path + ".png";
        }
        if (path.endsWith(".png")) { // If the file is a PNG:
            try {
                return Image.createImage(path);
            } catch (IOException ex) {
                return null;
            }
        }
        return PngImageLoader.load(path);
    }

    public static Image loadImageSized(String path, int size) {
        if (Config.usePng) {
            return loadImage(path);
        }
        if (path.endsWith(".png")) {
            path = path.substring(0, path.indexOf(".png"));
        }
        return PngImageLoader.load(path, size);
    }

    /**
     * Open a stream given a resource string path.
     * @param path
     * @return stream
     */
    public static DataInputStream openStream(String path) {
        // The path must be absolute from the jar root (String.class finds nothing outside the
        // platform's own module on a Java SE host); a missing resource gives a null inner stream
        // and fails on the first read.
        return new DataInputStream(GameUtil.class.getResourceAsStream(path));
    }

    /**
     * Check whether the zones overlap.
     * @param x1
     * @param y1
     * @param w1
     * @param h1
     * @param x2
     * @param y2
     * @param w2
     * @param h2
     * @return true if zones overlap.
     */
    public static boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Centre comparison using halved sizes; odd widths round down, so edges touching or 1
        // pixel apart may still count as overlapping.
        int dw = Math.abs(x1 + (w1 >> 1) - (x2 + (w2 >> 1))); // Distance between the centres on the x axis.
        int dh = Math.abs(y1 + (h1 >> 1) - (y2 + (h2 >> 1))); // Distance between the centres on the y axis.

        // If the centre distances are within half the summed sizes on both axes:
        if ((dw <= (w1 + w2 >> 1)) && (dh <= (h1 + h2 >> 1))) { // Return true if the zones overlap.
            return true;
        }

        return false;
    }

    /**
     * Whether the point (x1, y1) lies inside the rect (x2, y2, w2, h2).
     */
    public static boolean pointInRect(int x1, int y1, int x2, int y2, int w2, int h2) {

        // A negative width or height rejects the rect.
        if ((w2 | h2) < 0) {
            return false;
        }

        if ((x1 < x2) || (y1 < y2)) {
            return false;
        }

        int x22 = w2 + x2;
        int y22 = h2 + y2;
        // The right and bottom edges are exclusive, e.g. x2 0 and w2 10 contains x 0 to 9.
        if (((x22 < x2) || (x22 > x1)) && ((y22 < y2) || (y22 > y1))) {
            return true;
        }
        return false;
    }

    public static int distance(int x1, int y1, int x2, int y2) {

        // Squares are computed in int before widening, so deltas above about 46340 overflow.
        long dx = ((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        long dist = isqrt(dx);

        return (int) dist;
    }

    public static final long isqrt(long value) {
        long l1 = 0L;
        // Starting bit 2^62, the highest even power; this is a bitwise integer square root
        // rounding down, e.g. 10 gives 3.
        long l2 = 4611686018427387904L;

        while (l2 > 0L) {
            if (value >= l1 + l2) {
                value -= l1 + l2;
                l1 = (l1 >> 1) + l2;
            } else {
                l1 >>= 1;
            }

            l2 >>= 2;
        }
        return l1;
    }

    public static int abs(int value) {
        if (value < 0) {
            return -value;
        }
        return value;
    }

    private static Random random = new Random();

}
