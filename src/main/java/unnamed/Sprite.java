/*
 * Abstract base for drawable objects holding position, size, visibility, draw order, frame,
 * offsets and foot height, with helpers for position, bottom edge and a loose view test.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int width;
    public int height;
    public int posX;
    public int posY;

    public boolean visible = true;
    public int zOrder = -1;
    public int frame = 0;
    public int offsetX;
    public int offsetY;
    public int footHeight;

    public abstract void draw(Graphics g, int spriteX, int spriteY);

    public abstract void release();

    public int getBottom() {
        // For example, posY 10, height 20 and footHeight 4 give 34.
        return posY + height + footHeight;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosition(int nx, int ny) {
        posX = nx;
        posY = ny;
    }

    /**
     * The tolerance is lopsided: half the view size before the view and 1.5 times after, in each
     * axis.
     */
    public final boolean intersects(int viewX, int viewY, int viewWidth, int viewHeight) {
        // For a view at x 100 with width 240, the sprite passes in x when its right edge is at
        // least -20 and posX is at most 460.
        if ((posX + width >= viewX - viewWidth / 2)
                && (posX <= viewX + viewWidth * 15 / 10)
                && (posY + height >= viewY - viewHeight / 2)
                && (posY <= viewY + viewHeight * 15 / 10)) {
            return true;
        }
        return false;
    }
}
