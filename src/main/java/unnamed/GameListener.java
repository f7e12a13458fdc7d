package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Life cycle of a screen. GameController.switchScreen releases the old screen, then initializes
 * the new one; update and render run once per frame on the canvas thread.
 */
public interface GameListener {
    public void initialize(GameController controller);

    public void update();

    public void render(Graphics g);

    public void pause();

    public void resume();

    /**
     * Runs before the next screen's initialize, so what this screen holds is freed before new
     * resources load.
     */
    public void release();
}
