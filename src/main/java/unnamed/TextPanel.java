/*
 * Shows wrapped text in a centred rounded box, switching colour at positions marked by colour
 * codes in the source text. setText removes the codes into parallel colors and offsets arrays,
 * each offset counting characters of the text without codes. paint walks every character of the
 * wrapped lines, keeping a running count n to find where each colour starts. setText must run
 * before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 此类在屏幕中央的框内显示一块带颜色的文本.
 *
 */
public abstract class TextPanel {
	/**
	 * 要显示的文本串!
	 */
	private String[] lines;
	/**
	 * 显示此面板的时间
	 */
	public int displayTime = 2000;
	/**
	 * 是否将其标为可见?
	 */
	public boolean visible = true;
	/**
	 * colors[k] applies from visible character offsets[k] onward. There is one entry per colour
	 * code.
	 */
	private int[] colors;
	private int[] offsets;

	/**
	 * 绘制独白.
	 * 
	 * @param g
	 *            画布
	 */
	public final void paint(Graphics g) {
		// 取得能容纳最长字串的框宽
		String text[] = lines;
		int width = 0; // 字符串宽度
		int x, y, left;
		int n = 0;
		y = x = 0;

		for (int i = 0; i < text.length; i++) {
			if (GameData.smallFont.stringWidth(text[i]) > width)
				width = GameData.smallFont.stringWidth(text[i]);
		}

		// Centres the box on the 320x240 screen. For example, a widest line of 200 pixels gives
		// left = 60.
		x = left = (320 - width) >> 1;
		y = (240 - (text.length * GameData.fontHeight)) >> 1;

		Gfx.drawRoundBox(g, left - 5, y - 5, width + 10, text.length * GameData.smallFont.getHeight() + 10,
				0x7AC8FF, 0x1184B6);

		// paint needs at least one colour entry, so the text must contain a code.
		g.setColor(colors[0]);
		g.setFont(GameData.smallFont);
		for (int i = 0; i < text.length; i++) {
			for (int j = 0; j < text[i].length(); j++) {
				for (int k = 0; k < offsets.length; k++) {
					// n counts characters across all lines, so offsets refer to the text with the
					// codes removed.
					if (n == offsets[k]) {
						g.setColor(colors[k]);
						break;
					}
				}
				char c = text[i].charAt(j);
				g.drawChar(c, x, y, Graphics.LEFT | Graphics.TOP);
				x += g.getFont().charWidth(c);
				n++;
			}
			x = left;
			y += GameData.fontHeight;
		}

	}

	protected final void setText(String text, int maxWidth) {
		text = ScriptUtil.expandBrackets(null, text);
		int count;
		int colorIndex;
		// The width passed in is replaced by 240, so lines always wrap at 240 pixels.
		maxWidth = 240;
		
		count = 0;
		for (int i = 0; i < text.length(); i++) {
			if (ColorCodes.indexOfCode(text.charAt(i)) != -1) {
				count++;
			}
		}
		colors = new int[count];
		offsets = new int[count];
		colorIndex = 0;
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < text.length(); n++) {
			int x = ColorCodes.indexOfCode(text.charAt(n));
			if (x != -1) {
				colors[colorIndex] = ColorCodes.colors[x];
				// Subtracting colorIndex makes the position count only kept characters. With codes
				// at positions 0 and 2 of a four-character text, the offsets become 0 and 1.
				offsets[colorIndex] = n - colorIndex;
				colorIndex++;
			} else {
				sb.append(text.charAt(n));
			}
		}
		this.lines = GameUtil.wrapText(GameData.smallFont, sb.toString(), maxWidth);
		
		boolean i = true;
		for (int n = 0; n < ColorCodes.colorCodes.length; n++) {
			// charAt(0) needs a non-empty text.
			if (text.charAt(0) == ColorCodes.colorCodes[n]) {
				i = false;
				break;
			}
		}
		// When the text does not start with a code, "D" is put in front. colors and offsets are
		// then rebuilt from that text below, while lines keeps the wrapping done above.
		if (i) {
			text = "D" + text;
		}
		StringBuffer sb2 = new StringBuffer();
		for (int a = 0; a < text.length(); a++) {
			i = true;
			for (int b = 0; b < ColorCodes.colorCodes.length; b++) {
				if (text.charAt(a) == ColorCodes.colorCodes[b]) {
					i = false;
					break;
				}
			}
			if (i) {
				sb2.append(text.charAt(a));
			}
		}
		count = 0;
		for (int j = 0; j < text.length(); j++) {
			if (ColorCodes.indexOfCode(text.charAt(j)) != -1) {
				count++;
			}
		}
		colors = new int[count];
		offsets = new int[count];
		colorIndex = 0;
		sb = new StringBuffer();
		for (int m = 0; m < text.length(); m++) {
			int n = ColorCodes.indexOfCode(text.charAt(m));
			if (n != -1) {
				colors[colorIndex] = ColorCodes.colors[n];
				offsets[colorIndex] = m - colorIndex;
				colorIndex++;
			} else {
				sb.append(text.charAt(m));
			}
		}
	}
}
