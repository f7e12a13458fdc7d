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

    /**
     * Bottom edge including the foot allowance, used where depth by lower edge matters.
     */
    public int getBottom() {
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
     * The tolerance is lopsided: half the margin before the target and 1.5 times after, in each
     * axis.
     */
    public final boolean intersects(int tx, int ty, int margin, int boost) {
        if ((posX + width >= tx - margin / 2)
                && (posX <= tx + margin * 15 / 10)
                && (posY + height >= ty - boost / 2)
                && (posY <= ty + boost * 15 / 10)) {
            return true;
        }
        return false;
    }
}
