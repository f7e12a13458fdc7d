package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A message box screen: two sprites drawn at the screen centre with
 * word-wrapped text on top.
 */
public final class MessageScreen implements KeyCodes {

	private SpriteActor backdrop;
	private SpriteActor overlay;

	public MessageScreen() {
		backdrop = new SpriteActor("/U03", false);
		overlay  = new SpriteActor("/U02", false);
	}

	/**
	 * After this call the sprites are null, so any further drawMessage call throws.
	 */
	public final void dispose() {
		backdrop.release();
		backdrop = null;
		overlay.release();
		overlay = null;
	}

	/**
	 * Draws the message box overlay, backdrop, and word-wrapped text lines.
	 *
	 * @param text the full text to display (word-wrapped to 110 px)
	 * @param g    graphics context
	 */
	public final void drawMessage(String text, Graphics g) {
		// draw the overlay twice, with frame offsets 3 and 0
		overlay.setFrameOffset(3, 0);
		// The overlay is drawn twice at the same centre, with frame offset 3 first and 0 second,
		// so the second frame lands on top.
		overlay.update();
		overlay.draw(g, 160, 120);
		overlay.setFrameOffset(0, 0);
		overlay.update();
		overlay.draw(g, 160, 120);

		backdrop.setFrameOffset(0, 0);
		backdrop.update();
		backdrop.draw(g, 160, 120);

		g.setFont(GameData.smallFont);
		String[] lines = GameUtil.wrapText(GameData.smallFont, text, 110);
		for (int i = 0; i < lines.length; i++) {
			// Each line steps down by the font height plus 2 px, starting 60 px from the top.
			g.drawString(lines[i], 160,
					60 + i * (GameData.smallFont.getHeight() + 2),
					Graphics.HCENTER | Graphics.TOP);
		}
	}
}
