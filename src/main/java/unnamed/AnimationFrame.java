package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame: a region of one of the resource's images, drawn at an offset from the anchor
 * passed to draw, and the frame's collision zones.
 */
public final class AnimationFrame {
    AnimationResource resource;
    /**
     * Index into the resource's image list; the image is loaded on first use through
     * resource.image.
     */
    int image;
    int srcX, srcY, width, height;
    int offsetX, offsetY;
    Zone[] zones;

    /**
     * Draws the region with its top-left at (x + offsetX, y + offsetY); nothing if the image is
     * missing.
     */
    public void draw(Graphics g, int x, int y) {
        Image img = resource.image(image);
        if (img != null) {
            // Transform 0 draws the region neither rotated nor mirrored.
            g.drawRegion(img, srcX, srcY, width, height, 0, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public Zone[] zones() {
        return zones;
    }
}
