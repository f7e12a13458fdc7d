package unnamed;

import Main.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Loading screen shown by GameController.switchScreen while the next screen initializes. It shows
 * one of GameStrings.tipMessages; once done is set it gives the display back to the game
 * canvas and clears GameController.transitioning.
 */
public final class DisplayLoop extends Canvas implements Runnable {
    /**
     * run polls this every 50 ms and leaves its loop once it is true.
     */
    public boolean done;
    private MainLet midlet;
    private int tip;

    public DisplayLoop(MainLet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public final void reset() {
        this.done = false;
        // tipMessages[0] is the heading, the tips follow it.
        this.tip = 1 + GameUtil.randomBelow(GameStrings.tipMessages.length - 1);
    }

    /**
     * Runs on its own thread. After done it waits at most 40 * 50 ms = 2 s for the canvas to show,
     * then clears transitioning either way.
     */
    public final void run() {
        while (!this.done) {
            repaint();
            sleep();
        }
        this.midlet.display.setCurrent(this.midlet.canvas);
        // The canvas's hideNotify may still be on its way; transitioning keeps it from pausing
        // the game until the canvas is shown again.
        for (int i = 0; i < 40 && !this.midlet.canvas.isShown(); i++) {
            sleep();
        }
        GameController.transitioning = false;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The heading sits at y 150, and the tip is wrapped to 300 pixels and drawn below it.
     */
    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xFFFFFF);
        g.setFont(GameData.smallFont);
        g.drawString(GameStrings.tipMessages[0], 10, 150, Graphics.TOP | Graphics.LEFT);
        String[] lines = GameUtil.wrapText(GameData.smallFont, GameStrings.tipMessages[this.tip], 300);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 10, 152 + (i + 1) * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
