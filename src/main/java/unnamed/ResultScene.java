package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level choice shown on continue and after leaving a level: the reached levels of
 * WorldMapLoader.tiles as "world-stage". Up/down choose, fire or L-soft enters the level's map,
 * R-soft returns to the main menu. A level listed in GameStrings.levelGates opens only when the
 * silver and gold counts reach its needs; otherwise its two texts with the current count are shown.
 */
public final class ResultScene implements GameListener {
    /**
     * Static, so every instance shows the same number of rows.
     */
    private static int rowsShown = 7;
    private GameController game;
    private SpriteActor background;
    private int count;
    private int cursor;
    private String[] notice;

    public final void initialize(GameController game) {
        this.game = game;
        this.background = new SpriteActor("/CG00", false);
        // Levels up to the saved progress index are reached; the cursor starts on the live one,
        // which the goal has already moved on to the next level.
        int last = SaveManager.levelIndex[0] > SaveManager.levelIndex[1] ? SaveManager.levelIndex[0] : SaveManager.levelIndex[1];
        // count is capped at the level total. For example, last 4 with 10 levels gives 5 rows;
        // last 12 still gives 10.
        this.count = last < WorldMapLoader.tiles.length ? last + 1 : WorldMapLoader.tiles.length;
        this.cursor = SaveManager.levelIndex[1] < this.count ? SaveManager.levelIndex[1] : this.count - 1;
        this.notice = null;
    }

    public final void update() {
        // 0 means no key; 1 up, 2 down, 5 and 6 enter, 7 back to the menu.
        int key = GameData.selectedIndex;
        if (key != 0) {
            // Any key clears the gate notice, so it stays up only until the next press.
            this.notice = null;
        }
        switch (key) {
            case 1:
                // Up on the first row wraps to the last; down on the last wraps to the first.
                this.cursor = this.cursor > 0 ? this.cursor - 1 : this.count - 1;
                break;
            case 2:
                this.cursor = this.cursor < this.count - 1 ? this.cursor + 1 : 0;
                break;
            case 5:
            case 6:
                this.enter(this.cursor);
                break;
            case 7:
                this.game.menuScreen.setState(3);
                this.game.switchScreen(this.game.menuScreen);
                break;
        }
        if (key != 0) {
            // Cleared after handling so one press acts only once.
            GameData.resetSwitches();
        }
        this.game.playMusic();
    }

    /**
     * "world-stage" of a WorldMapLoader.tiles entry, the form GameStrings.levelGates names it by.
     */
    private static String label(int index) {
        // For example, a tile with x 2 and y 3 gives "2-3".
        return new StringBuffer().append(WorldMapLoader.tiles[index].x).append("-").append(WorldMapLoader.tiles[index].y).toString();
    }

    /**
     * A gated level whose silver or gold need is not met only sets the notice, naming the count
     * of the coin it asks for. Otherwise the level becomes the live one and its map is entered as
     * MenuScreen.enterMap does.
     */
    private void enter(int index) {
        String name = label(index);
        for (int i = 0; i < GameStrings.levelGates.length; i++) {
            String[] entry = GameStrings.levelGates[i];
            // Every matching gate is checked, and the level opens only if all of them are met.
            if (entry[0].equals(name)) {
                // Gate entries hold label, silver need, gold need, then the text before and after
                // the count. A need that is not a number throws NumberFormatException.
                int silver = Integer.parseInt(entry[1]);
                int gold = Integer.parseInt(entry[2]);
                if (SaveManager.silverCount < silver || SaveManager.goldCount < gold) {
                    // The count shown is silver when the gate asks for any silver, otherwise gold.
                    // For example, a need of 5 silver and 0 gold with 3 silver shows 3.
                    int have = silver > 0 ? SaveManager.silverCount : SaveManager.goldCount;
                    this.notice = GameUtil.wrapText(GameData.smallFont, entry[3] + have + entry[4], 280);
                    return;
                }
            }
        }
        // Making it the live level also makes it the cursor start the next time this screen opens.
        SaveManager.levelIndex[1] = index;
        GameController.stage = new MapScene(WorldMapLoader.tiles[index].label);
        // Each entered map gets a new runner, made before the switch to the new scene.
        this.game.scriptRunner = new CommandRunner(this.game);
        this.game.scriptRunner.execute(new EntryRemover());
        this.game.switchScreen(GameController.stage);
    }

    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        this.background.sprite.play(1, 0);
        this.background.draw(g, 160, 120);
        g.setFont(GameData.smallFont);
        g.setColor(0xffffff);
        g.drawString("选择关卡", 160, 10, Graphics.HCENTER | Graphics.TOP);
        // A window of rowsShown rows that keeps the cursor in view.
        int first = this.cursor - rowsShown + 1;
        first = first < 0 ? 0 : first;
        for (int i = first; i < this.count && i < first + rowsShown; i++) {
            g.setColor(i == this.cursor ? 0xff0000 : 0xffffff);
            g.drawString(label(i), 160, 40 + (i - first) * (GameData.fontHeight + 4), Graphics.HCENTER | Graphics.TOP);
        }
        if (this.notice != null) {
            // The notice is anchored at the bottom: its last line ends at y 232, with a 4-pixel
            // black margin above it.
            int top = 232 - this.notice.length * GameData.fontHeight;
            g.setColor(0);
            g.fillRect(0, top - 4, 320, 240 - top + 4);
            g.setColor(0xffff00);
            for (int i = 0; i < this.notice.length; i++) {
                g.drawString(this.notice[i], 160, top + i * GameData.fontHeight, Graphics.HCENTER | Graphics.TOP);
            }
        }
        g.setColor(0xffffff);
        g.drawString("确定", 0, 240, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("返回", 320, 240, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final void pause() {
        this.game.stopMusic();
    }

    public final void resume() {
        this.game.playMusic();
    }

    /**
     * Only the backdrop is dropped; initialize builds it again, so the same instance can be shown
     * again.
     */
    public final void release() {
        this.background.release();
        this.background = null;
    }
}
