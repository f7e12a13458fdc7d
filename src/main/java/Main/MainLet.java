package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;

/**
 * The MIDlet: builds the game canvas and the controller and runs the canvas's game loop.
 */
public class MainLet extends MIDlet {
    public static MainLet instance;
    public Display display;
    public GameCanvas canvas;
    public GameController controller;

    /**
     * Called again when the MIDlet resumes; the canvas, the controller and the game loop are
     * built only the first time.
     */
    protected void startApp() {
        if (this.canvas != null) {
            this.display.setCurrent(this.canvas);
            return;
        }
        instance = this;
        this.display = Display.getDisplay(this);
        this.canvas = new GameCanvas(this);
        this.controller = new GameController();
        // The display loop is built from the canvas's midlet, so the canvas is set first.
        this.controller.setCanvas(this.canvas);
        this.controller.initialize();
        this.canvas.setController(this.controller);
        this.display.setCurrent(this.canvas);
        // The loop thread starts only after the controller is set on the canvas and the canvas is
        // shown, so its first frame has both.
        new Thread(this.canvas).start();
    }

    /**
     * Hiding the canvas already pauses the game (GameCanvas.hideNotify).
     */
    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Null when the MIDlet is destroyed before its first startApp.
        if (this.controller != null) {
            this.controller.stopMusic();
        }
    }

    public static void quitApp() {
        // The music stops before the platform is told the MIDlet has ended.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
