package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fade between scenes. Mode 1 reveals the scene under two black curtains that open from the
 * middle; mode 4 covers the whole screen, fading from grey to black. Callers only paint it and
 * poll isFinished, so each paint advances one step.
 */
public final class ScreenTransition {
    private static final int STEPS = 8;
    private int mode;
    private int step;

    public ScreenTransition() {
        // Starts finished, so isFinished is true until start or setMode.
        this.step = STEPS;
    }

    /**
     * Restarts the current mode.
     */
    public final void start() {
        this.step = 0;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        this.step = 0;
    }

    public final boolean isFinished() {
        return this.step >= STEPS;
    }

    public final void paint(Graphics g) {
        int left = STEPS - this.step;
        if (left < 0) {
            left = 0;
        }
        if (this.mode == 1) {
            // For example, step 2 of 8 leaves each curtain 120 * 6 / 8 = 90 pixels tall.
            int h = 120 * left / STEPS;
            g.setColor(0);
            g.fillRect(0, 0, 320, h);
            g.fillRect(0, 240 - h, 320, h);
        } else if (this.mode == 4) {
            // The grey falls from 128 to 0; once finished the screen stays filled black.
            int level = 128 * left / STEPS;
            g.setColor(level << 16 | level << 8 | level);
            g.fillRect(0, 0, 320, 240);
        }
        // The step moves after drawing, so the first paint shows the full cover.
        if (this.step < STEPS) {
            this.step++;
        }
    }
}
