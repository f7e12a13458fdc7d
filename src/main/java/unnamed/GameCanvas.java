/*
 * Full-screen canvas that runs a fixed-rate loop and passes painting and key events to a
 * GameController given through setController. run loops forever. On each pass it calls the
 * controller's update, repaints, blocks in serviceRepaints until paint finishes, sleeps so the
 * pass lasts about 66 ms, then advances GameData.frameCount. When the canvas is hidden outside a
 * screen transition, it sets paused and tells the controller to pause. While paused, paint shows
 * only a prompt on black. The next key press or release clears paused and the switch state instead
 * of reaching the controller.
 */
package unnamed;

import Main.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean paused;
    private GameController gameController;
    private static boolean quitting;
    public MainLet midlet;
    private static long elapsedMillis = 0L;

    public GameCanvas(MainLet midlet) {
        this.midlet = midlet;
        this.paused = false;
        quitting = false;
        repaint();
        setFullScreenMode(true);
    }

    /**
     * Skipped while GameController.transitioning is set, so the display change made by
     * switchScreen does not pause the game.
     */
    public final void hideNotify() {
        if (!GameController.transitioning) {
            super.hideNotify();
            this.paused = true;
            gameController.pauseScreen();
        }
    }

    protected final void showNotify() {
        super.showNotify();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        // While paused, nothing from the controller is drawn; the prompt is centred on the 320x240
        // screen.
        if (this.paused) {
            g.setColor(16777215);
            g.drawString("按任意键继续", 160, 120, Graphics.BASELINE | Graphics.HCENTER);
            return;
        }
        try {
            if (gameController != null) {
                gameController.render(g);
            }
            return;
        } catch (Exception e) {
            new StringBuffer().append("paint error:").append(e.toString()).toString();
        }
    }

    public final void setController(GameController gameController) {
        this.gameController = gameController;
    }

    protected final void keyPressed(int keyCode) {
        // setController must have run before the first key event, because keys are forwarded
        // without a null check. A press while paused resumes the screen and is swallowed.
        if (this.paused) {
            gameController.resumeScreen();
            this.paused = false;
            GameData.resetSwitches();
            return;
        }
        gameController.handleKeyDown(keyCode);
    }

    /**
     * A release while paused also clears paused and the switches, but it does not call
     * resumeScreen.
     */
    protected final void keyReleased(int keyCode) {
        if (this.paused) {
            this.paused = false;
            GameData.resetSwitches();
            return;
        }
        gameController.handleKeyUp(keyCode);
    }

    public final void run() {
        long lastTime = 0L;
        long elapsed = 0L;
        System.currentTimeMillis();
        while (true) {
            elapsedMillis += 1000L;
            // frameStart is taken 1 ms early, so a pass measured at 20 ms counts as 21 and the
            // sleep below is 45 ms.
            long frameStart = System.currentTimeMillis() - 1L;
            if (gameController != null) {
                try {
                    gameController.update();
                } catch (Exception e) {
                    new StringBuffer().append("logic error:").append(e.toString()).toString();
                }
            }

            this.repaint();
            this.serviceRepaints();
            long frameTime;
            // aim for roughly 66 ms per frame
            if ((frameTime = System.currentTimeMillis() - frameStart) >= 66) {
                Thread.yield();
            } else {
                try {
                    Thread.sleep(66 - frameTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // frameCount counts frames and wraps to 0 once it goes past 1000.
            GameData.frameCount = GameData.frameCount > 1000 ? 0 : GameData.frameCount + 1;
            System.currentTimeMillis();
            System.currentTimeMillis();
        }
    }

    public final boolean isPaused() {
        return paused;
    }
}
