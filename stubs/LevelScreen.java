package unnamed;

import Main.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the billing service's purchase screen (the real service is not part of this
 * project). It shows the purchase's number, price and message and, on the player's key, answers
 * unpaid and gives the display back to the game canvas: nothing is ever bought through it.
 */
public final class LevelScreen extends Canvas {
    /**
     * -1 while the screen is open; then 0, 1, 3 or 4 not bought, 2 or 5 bought.
     */
    public static int inputState = -1;
    /**
     * Set only by a test's own call: the next answer is "bought" (2). Nothing in the game sets it.
     */
    public static boolean paidForTest = false;

    private Display display;
    private GameCanvas canvas;
    private int number;
    private int price;
    private String[] message;

    public LevelScreen(MainLet midlet, Display display, GameCanvas canvas, int number, int price,
                       String message, int tries, int mode) {
        this.display = display;
        this.canvas = canvas;
        this.number = number;
        this.price = price;
        this.message = GameUtil.split(message, "|");
        setFullScreenMode(true);
    }

    public final void start() {
        inputState = -1;
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setFont(GameData.smallFont);
        int y = 40;
        g.drawString("计费 " + number + "：" + price + "元", 160, y, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < message.length; i++) {
            y += GameData.fontHeight + 4;
            g.drawString(message[i], 160, y, Graphics.HCENTER | Graphics.TOP);
        }
        g.drawString("确定", 0, 240, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", 320, 240, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * R-soft declines (3); any other key asks to pay, which fails without the billing service (1).
     */
    protected final void keyPressed(int keyCode) {
        if (paidForTest) {
            inputState = 2;
        } else {
            inputState = keyCode == -7 ? 3 : 1;
        }
        display.setCurrent(canvas);
    }
}
