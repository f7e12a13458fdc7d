package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A drifting map image read from the map file; TileMap.renderAnimations draws and moves it.
 * delayX/delayY are the frames per pixel of drift (0 = still), tickX/tickY count towards them.
 */
public final class AnimatedTile {
    public TileMap owner;
    public String name;
    public Image image;
    public int posX;
    public int posY;
    /**
     * For example, delayX 4 moves the image one pixel across every fourth frame.
     */
    public int delayX;
    public int delayY;
    public int tickX;
    public int tickY;
    public boolean background;

    public AnimatedTile(TileMap owner) {
        this.owner = owner;
    }
}
