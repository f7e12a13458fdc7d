import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

/**
 * Shared writers for the generated resources: blank flat-colour placeholder images, either as a
 * PNG or as the split pair name.p + name.i that unnamed.PngImageLoader joins back into a PNG.
 */
public final class GenUtil {
    /**
     * A relative path, resolved against the working directory the tool is started from.
     */
    public static String out = "src/main/resources";

    public static DataOutputStream open(String name) throws IOException {
        File f = new File(out, name);
        f.getParentFile().mkdirs();
        return new DataOutputStream(new FileOutputStream(f));
    }

    /** A w x h image of one colour written as name.png. */
    public static void png(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        File f = new File(out, name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    /**
     * A w x h image of one colour written as name.p (format byte, palette entry count, bit depth,
     * palette) and name.i (width, height, transparency flag, zlib image data) for PngImageLoader.
     */
    public static void split(String name, int w, int h, int rgb) throws IOException {
        DataOutputStream p = open(name + ".p");
        p.writeByte(0);
        p.writeByte(2);
        p.writeByte(8);
        // Two palette entries of three bytes: index 0 black, index 1 the requested colour.
        p.write(new byte[] {0, 0, 0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        p.close();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib wrapper that PNG image data requires.
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        for (int y = 0; y < h; y++) {
            // Every scanline starts with PNG filter type 0 (None), then one palette index per
            // pixel at depth 8. Index 1 gives the whole image the requested colour; a 16x16 image
            // is 16 * 17 = 272 bytes before compression.
            z.write(0);
            for (int x = 0; x < w; x++)
                z.write(1);
        }
        // Closing finishes the deflate stream. Without it, toByteArray would return truncated
        // data.
        z.close();
        DataOutputStream i = open(name + ".i");
        i.writeInt(w);
        i.writeInt(h);
        i.writeBoolean(false);
        i.write(raw.toByteArray());
        i.close();
    }
}
