package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A split image (split.p + split.i, written by tools/gen/GenUtil.split) joined back into a PNG. */
public class PngImageLoaderTest {

    @BeforeClass
    public static void platform() {
        Emu.init();
    }

    @Test
    public void loadsTheSplitImage() {
        Image image = PngImageLoader.load("/split");
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        int[] rgb = new int[6];
        // Scan length 3 equals the width, so the 3x2 pixels fill all six slots row by row.
        image.getRGB(rgb, 0, 3, 0, 0, 3, 2);
        for (int i = 0; i < rgb.length; i++) {
            assertEquals(0xFF3366CC, rgb[i]);
        }
    }

    /** The chunk checksums: the published CRC-32 check value of "123456789". */
    @Test
    public void crcOfTheCheckString() {
        assertEquals(0xCBF43926, Crc32.update("123456789".getBytes(), 0, 9));
    }

    @Test
    public void missingPairGivesNoImage() {
        // With neither half of the pair present the loader answers null rather than throwing.
        assertNull(GameUtil.loadImage("/no_such_image"));
    }
}
