/*
 * Shows a rotating list of recommended games. Each entry has a title, an image from /rcdN.png, a
 * scrolling description and a download address read from the TjNUrl application properties.
 * initialize sizes the arrays from titles and loads everything. update moves to the next entry
 * every 50 ticks and reacts to GameData.selectedIndex, while render draws the current entry with
 * blinking arrows and soft-key labels.
 */
package unnamed;

import Main.MainLet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameListScreen implements GameListener {
	private GameController game;
	/** 游戏数量 */
	private byte count = 1;
	private Image[] images;
	private String[] descriptions = new String[] { 
			"百变大动作最西游，\n不同变身任意切换。\n大量武器任你选择，\n西游大战神就是你。", 
			"堪比植物大战僵尸，\n新斜45度俯视系统。 \n多达20种武器装备，\n来吧，你别犹豫了!",
			"全新餐厅模拟经营游戏，\n乐趣无限 ！" };

	private String[] titles = new String[] { "西游战神-七十二变", "神笔魔塔大战僵尸", "开心小厨娘"};
	
	private String[] downloadUrls;

	private boolean blink = true;

	/**
	 * Entry currently shown, kept between 0 and count-1.
	 */
	private byte index = 0;

	private ScrollText scroller = ScrollText.getInstance();
	
	/**
	 * Top of the description area, set by updateText.
	 */
	private int textY = 0;

	/**
	 * Decides whether the right soft key quits the application or returns to the menu. loadUrls
	 * sets it false.
	 */
	boolean exitMode = false;

	/**
	 * Ticks since the entry last changed. Manual paging resets it.
	 */
	private int frameCounter = 0;

	/**
	 * Render counter that drives the flashing of the scroll hints.
	 */
	private int animTick = 0;

	private int imageCount;

	public final void initialize(GameController game) {
		this.game = game;
		// count follows titles, and loadUrls writes slots 0 to 2 directly, so there must be at
		// least three titles. Each title needs a matching description, image and property.
		count = (byte) titles.length;
		imageCount = count;
		images = new Image[count];
		downloadUrls = new String[count];
		// A mismatch is only printed. updateText still indexes descriptions by index.
		if(descriptions.length!=count){
			new Exception("推荐游戏数量必须与描述数量一致！").printStackTrace();
		}
		loadUrls();
	}

	public final void pause() {
	}

	public final void resume() {
	}

	public final void release() {
		for (int i = 0; i < count; i++) {
			images[i] = null;
		}
		images = null;
	}

	private void loadImages() {
		if (images == null) {
			images = new Image[imageCount];
		}
		// Loads only missing slots, so after release the images load again on demand. Entry 0 uses
		// /rcd1.png.
		for (int i = 0; i < count; i++) {
			if (images[i] == null) {
				images[i] = loadImage("/rcd" + (i + 1) + ".png");
			}
		}
	}

	private void updateText() {
		// The text starts below the 5-pixel margin, the title line, a 6-pixel gap and the image.
		// The scroller gets width 270 and the height left above the soft-key bar. images[index]
		// must be loaded.
		textY = 5 + GameData.smallFont.getHeight() + 6 + images[index].getHeight();
		if(descriptions[index] != null){
			scroller.setText(descriptions[index], GameData.smallFont, 270, 240 - textY - GameData.smallFont.getHeight(),0);
		}
	}

	private void loadUrls() {
		loadImages();

		index = 0;
		exitMode = false;
		updateText();

		downloadUrls[0] = MainLet.instance.getAppProperty("Tj1Url");
		downloadUrls[1] = MainLet.instance.getAppProperty("Tj2Url");
		downloadUrls[2] = MainLet.instance.getAppProperty("Tj3Url");

		// Builds the property names Tj1Url, Tj2Url and so on per entry. A missing property leaves
		// null, which update treats as nothing to open.
		for (int j = 0; j < downloadUrls.length; j++) {
			downloadUrls[j] = MainLet.instance.getAppProperty("Tj" + (j + 1) + "Url");
		}
	}

	public final void update() {
		frameCounter++;

		// blink flips on every second tick.
		if ((frameCounter & 0x1) == 0) {
			blink = !blink;
		}

		// Every 50 ticks the list moves on one entry, wrapping to 0.
		if (frameCounter >= 50) {
			frameCounter = 0;

			index++;
			index = index >= count ? 0 : index;
			updateText();
		}

		// selectedIndex 7 leaves the screen, 6 opens the current address and quits, 3 and 4 page
		// back and forward, and 1 and 2 scroll the description. Every branch except scrolling
		// clears the input with resetSwitches.
		if (GameData.selectedIndex == 7) {
			if (exitMode) {
				MainLet.quitApp();
			} else {
				game.returnToMenu();
			}
			GameData.resetSwitches();
			return;
		} else if (GameData.selectedIndex == 6) {
			if (downloadUrls[index] != null) {
				try {

					MainLet.instance.platformRequest(downloadUrls[index]);

				} catch (Exception exception) {
					// If the platform request throws, the screen returns to the menu instead of
					// quitting.
					game.returnToMenu();
					GameData.resetSwitches();
					return;
				}
			}

			MainLet.quitApp();
			GameData.resetSwitches();
			return;
		} else if (GameData.selectedIndex == 3) {
			index--;
			// Going back from entry 0 wraps to the last entry.
			index = index < 0 ? (byte) (count - 1) : index;

			frameCounter = 0;
			updateText();
			GameData.resetSwitches();
			return;
		} else if (GameData.selectedIndex == 4) {
			index++;
			index = index >= count ? 0 : index;

			frameCounter = 0;
			updateText();
			GameData.resetSwitches();
			return;
		} else if (GameData.selectedIndex == 1) {
			if (scroller.scrollOffset > 0) {
				scroller.scrollBy(-1);
			}
		} else if (GameData.selectedIndex == 2) {
			// Scrolling down stops when the offset reaches lineCount - linesPerPage, the last
			// page.
			if (scroller.scrollOffset < scroller.lineCount - scroller.linesPerPage) {
				scroller.scrollBy(1);
			}
		}
	}

	public final void render(Graphics g) {
		g.setColor(0x00000000);
		g.fillRect(0, 0, 320, 240);

		g.setColor(0x00ff0000);
		g.setFont(GameData.smallFont);
		g.drawString(titles[index], 160, 5, Graphics.HCENTER | Graphics.TOP);
		
		g.setFont(GameData.largeFont);
		// On alternate blink phases the arrows sit 3 pixels further inward.
		if (blink) {
			g.drawString(">>", 320, 120, Graphics.RIGHT | Graphics.TOP);
			g.drawString("<<", 0, 120, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawString(">>", 317, 120, Graphics.RIGHT | Graphics.TOP);
			g.drawString("<<", 3, 120, Graphics.LEFT | Graphics.TOP);
		}

		// Reloads the images if release cleared them.
		if (images == null) {
			loadImages();
		}
		
		// 推荐游戏图片
		int y = 5 + GameData.smallFont.getHeight() + 3;
		g.drawImage(images[index], 160, y, Graphics.HCENTER|Graphics.TOP);
		
		// 推荐游戏描述
		scroller.paint(g, 160, textY, 0x00ffffff, Graphics.HCENTER | Graphics.TOP);

		if (exitMode) {
			drawButtons(g, "免费下载", "退出");

		} else {
			drawButtons(g, "免费下载", "返回");
		}

		animTick++;

		// animTick % 12 gives a 12-frame cycle. The up hint shows on phases 0-7 and the down hint
		// on 5-11, so both show on 5-7.
		if (scroller.scrollOffset > 0 && animTick % 12 < 8) {
			g.setColor(0x00ffffff);
			g.fillTriangle(146, 237, 156, 237, 151, 228);
		}

		if (scroller.scrollOffset < scroller.lineCount - scroller.linesPerPage && animTick % 12 > 4) {
			g.setColor(0x00ffffff);
			g.fillTriangle(174, 228, 163, 228, 169, 237);
		}
	}

	private static void drawButtons(Graphics g, String left, String right) {
		g.setColor(0);
		// Clears a bar one small-font line high at the bottom of the 320x240 screen before drawing
		// the labels.
		g.fillRect(0, 240 - GameData.smallFont.getHeight(), 320, GameData.smallFont.getHeight());

		g.setColor(0x00ff0000);
		g.drawString(left, 0, 240, Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(0x00ebe9e9);
		g.drawString(right, 320, 240, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private static Image loadImage(String path) {
		Image ret = null;
		// Returns null for non-png paths and for failed loads.
		if (path.endsWith(".png")) {
			try {
				ret = Image.createImage(path);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return ret;
	}
}
