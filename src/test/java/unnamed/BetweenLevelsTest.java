/*
 * Plays one booted game through the between-level flow as a returning player: a save is committed
 * before boot, then each test picks up on whatever screen the test before it left, so the name
 * order is needed. The static game and flow are shared by all tests, and the tests also set
 * SaveManager and GameData statics directly. Helpers poll conditions through Emu instead of
 * sleeping, and they re-press keys because a press can be dropped. The tests cover the continue
 * box, level gates, the in-level menu, the shop and purchase screens, death and revive, the
 * ending, a new game and a save round trip.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Main.MainLet;

/**
 * Between the levels, played as a returning player would: the game starts on a save written
 * before the start, continues into the level choice, plays, shops, dies and reaches the ending.
 * The methods run in name order on one booted game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BetweenLevelsTest {
    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;
    private static MainLet game;
    private static GameController flow;

    @BeforeClass
    public static void startOnASave() {
        // Clearing the stores first makes the save committed below the only one the booted game
        // can find.
        Emu.init();
        Emu.clearStores();
        SaveManager save = new SaveManager();
        // With levelIndex[1] at 1, continuing lands on WorldMapLoader.tiles[1], which t1 and t3
        // check.
        SaveManager.levelIndex[1] = 1;
        SaveManager.coins[1] = 500;
        SaveManager.silverCount = 3;
        SaveManager.weaponCount = 1;
        save.commitSave();
        // A new SaveManager resets the statics (u1 sees coins read 0 after one), so the values t1
        // checks must come back from the committed save at boot.
        new SaveManager();
        game = Emu.boot();
        flow = game.controller;
    }

    /**
     * Narrowing through Number lets a field of any integer width be compared as an int.
     */
    static int num(Object o, String name) {
        return ((Number) Emu.get(o, name)).intValue();
    }

    static Object screen() {
        return Emu.get(flow, "currentScreen");
    }

    static void until(String what, Emu.Condition c) {
        // On failure the message names the current screen and, for a map, its state and the
        // level-menu state, so a stalled flow shows where it stopped.
        boolean ok = Emu.waitFor(c, 400);
        Object sc = screen();
        assertTrue(what + ": " + sc + (sc instanceof MapScene ? " state " + num(sc, "state") + "/" + wv() : "")
                + " in control " + GameData.playerInControl + " locks " + GameData.lockedKeys, ok);
    }

    static void menuState(final int s) {
        until("menu state " + s, () -> screen() == flow.menuScreen && num(flow.menuScreen, "state") == s);
    }

    /** Waits for play; fire pages any script text or popup shown on the way. */
    static MapScene playing() {
        // Play means the map is in state 1, the player has control, no popup is visible and the
        // canvas itself is current, not the loading or purchase screen.
        Emu.Condition play = () -> screen() instanceof MapScene && num(screen(), "state") == 1 && GameData.playerInControl
                && !(GameData.popupShown && GameData.popup.visible) && game.display.getCurrent() == game.canvas;
        // Up to 20 short waits, each followed by a fire press, page through script text; the final
        // until then waits the long time and reports.
        for (int i = 0; i < 20 && !Emu.waitFor(play, 40); i++) {
            Emu.press(FIRE);
        }
        until("playing", play);
        return (MapScene) screen();
    }

    static int wv() {
        return GameController.stage.worldView.state;
    }

    /** Presses the key until done holds: a press can be lost in a frame that clears the switches. */
    static void key(int code, String what, Emu.Condition done) {
        // Each press gets a short wait; after three the long until either sees done or fails with
        // diagnostics.
        for (int i = 0; i < 3; i++) {
            Emu.press(code);
            if (Emu.waitFor(done, 15)) {
                return;
            }
        }
        until(what, done);
    }

    static void menuKey(int code, final int s) {
        key(code, "level menu state " + s, () -> wv() == s);
    }

    static void menuStateKey(int code, final int s) {
        key(code, "menu state " + s, () -> screen() == flow.menuScreen && num(flow.menuScreen, "state") == s);
    }

    static void cursor(int code, final Object o, final String field, final int value) {
        key(code, field + " " + value, () -> num(o, field) == value);
    }

    static String lastMessage() {
        return GameData.messageQueue.isEmpty() ? "" : (String) GameData.messageQueue.lastElement();
    }

    /** In the continue box: the saved level's label and the completion %. */
    @Test
    public void t1ContinueBoxShowsTheSave() {
        // The title states go 1, R-soft to 2, fire to 3 or past, then 4; fire on 4 opens the
        // continue box, state 5.
        menuState(1);
        menuStateKey(RSOFT, 2);
        key(FIRE, "main menu", () -> num(flow.menuScreen, "state") >= 3);
        menuState(4);
        menuStateKey(FIRE, 5);
        WorldMapTile level = WorldMapLoader.tiles[1];
        // The label is built from the x and y of tiles[1] because the save holds level index 1.
        assertEquals(level.x + "-" + level.y, Emu.get(flow.menuScreen, "levelText"));
        assertEquals("6%", Emu.get(flow.menuScreen, "percentText"));
        assertEquals(500, SaveManager.coins[1]);
    }

    /** The continue box's label is drawn centred on its point when its glyph sheet is missing. */
    @Test
    public void t1bContinueBoxLabelWithoutItsGlyphSheet() {
        Image image = Image.createImage(320, 240);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        g.setColor(0xffffff);
        // The glyph sheet is null, so the label goes through the fallback drawing.
        new BitmapFont("1234567890-".toCharArray(), 25, 28, null).drawString(g, "1-2", 140, 65, 2, 1);
        int half = g.getFont().getHeight() / 2;
        // Bright pixels both in the half font height above y 65 and in the half below show the
        // text is centred vertically on its point.
        assertTrue(bright(image, 100, 65 - half, 180, 65) && bright(image, 100, 65, 180, 65 + half));
    }

    static boolean bright(Image image, int x0, int y0, int x1, int y1) {
        // The region's right and bottom edges are exclusive; only the blue byte is tested, which
        // the white text sets and the black fill does not.
        int[] rgb = new int[(x1 - x0) * (y1 - y0)];
        image.getRGB(rgb, 0, x1 - x0, x0, y0, x1 - x0, y1 - y0);
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xff) > 0x80) {
                return true;
            }
        }
        return false;
    }

    /** New game asks to confirm (R-soft backs out); continue opens the level choice. */
    @Test
    public void t2ContinueOrNewGame() {
        // Choice 0 is new game: fire asks to confirm (state 10), and R-soft backs out to 5 with
        // the save still flagged.
        cursor(DOWN, flow.menuScreen, "continueChoice", 0);
        menuStateKey(FIRE, 10);
        menuStateKey(RSOFT, 5);
        assertTrue(SaveManager.saved);
        cursor(UP, flow.menuScreen, "continueChoice", 1);
        key(FIRE, "level choice", () -> screen() instanceof ResultScene);
    }

    /** Gates of GameStrings.levelGates, back to the menu, then an open level is entered. */
    @Test
    public void t3LevelChoice() {
        final ResultScene choice = (ResultScene) screen();
        // The cursor starts on the saved level index, 1.
        assertEquals(1, num(choice, "cursor"));
        WorldMapTile real = WorldMapLoader.tiles[1];
        WorldMapTile gated = new WorldMapTile();
        // A blank tile stands in for level 1 so its x and y can form labels matched in
        // GameStrings.levelGates; the finally puts the real tile and counts back for the later
        // tests.
        WorldMapLoader.tiles[1] = gated;
        try {
            gated.x = 2;
            gated.y = 1;
            SaveManager.silverCount = 9;
            key(FIRE, "silver gate", () -> notice(choice).length() > 0);
            // With 9 silver the "2-1" gate refuses, and the notice shows the current count, 9.
            assertEquals("需10个银币才能开启本关卡，当前银币数量：9，请到前面关卡继续收集！", notice(choice));
            gated.x = 3;
            gated.y = 5;
            SaveManager.silverCount = 30;
            SaveManager.goldCount = 11;
            // Waiting for the gold word, not just any text, keeps the previous silver notice from
            // satisfying the condition.
            key(FIRE, "gold gate", () -> notice(choice).indexOf("金币") > 0);
            // The notice shows the gold count 11, which ResultScene picks only when the entry's
            // silver need is 0.
            assertEquals("需12个金币才能开启本关卡，当前金币数量：11，请到前面关卡继续收集！", notice(choice));
            assertSame(choice, screen());
        } finally {
            WorldMapLoader.tiles[1] = real;
            SaveManager.silverCount = 3;
            SaveManager.goldCount = 0;
        }
        key(RSOFT, "main menu", () -> screen() == flow.menuScreen);
        menuState(4);
        menuStateKey(FIRE, 5);
        key(FIRE, "level choice", () -> screen() instanceof ResultScene);
        key(FIRE, "level", () -> screen() instanceof MapScene);
        MapScene level = playing();
        // Entering at cursor 1 loads the map named by the real tile's label and leaves the live
        // level at 1.
        assertEquals(WorldMapLoader.tiles[1].label, Emu.get(level, "mapName"));
        assertEquals(1, SaveManager.levelIndex[1]);
    }

    static String notice(ResultScene choice) {
        String[] lines = (String[]) Emu.get(choice, "notice");
        StringBuffer all = new StringBuffer();
        // No notice gives an empty string, which the gate conditions above rely on.
        for (int i = 0; lines != null && i < lines.length; i++) {
            all.append(lines[i]);
        }
        return all.toString();
    }

    /** L-soft: coin counts, help pages, sound, resume; key 0 help; then leave for the level choice. */
    @Test
    public void t4LevelMenu() {
        playing();
        // L-soft opens the level menu in state 1; each entry below is opened with fire and closed
        // with R-soft back to state 1.
        menuKey(LSOFT, 1);
        GameScreen menu = GameController.stage.worldView;
        cursor(DOWN, menu, "selected", 1);
        menuKey(FIRE, 2);
        menuKey(RSOFT, 1);
        cursor(DOWN, menu, "selected", 2);
        menuKey(FIRE, 4);
        cursor(RIGHT, menu, "currentPage", 1);
        menuKey(RSOFT, 1);
        final boolean sound = GameData.soundOn;
        // The sound row is at 3 or at 4 depending on whether sound is on now.
        cursor(DOWN, menu, "selected", sound ? 3 : 4);
        key(FIRE, "sound toggled", () -> GameData.soundOn != sound);
        key(RSOFT, "resumed", () -> num(screen(), "state") == 1);
        // Key code 109 opens the help state 4 straight from play.
        menuKey(109, 4);
        key(RSOFT, "resumed", () -> num(screen(), "state") == 1);
        menuKey(LSOFT, 1);
        cursor(DOWN, menu, "selected", 0);
        // Entry 0 leaves the level (state 5); fire then reaches the level choice, and fire there
        // enters the level again for t5.
        menuKey(FIRE, 5);
        key(FIRE, "level choice", () -> screen() instanceof ResultScene);
        key(FIRE, "level", () -> screen() instanceof MapScene);
    }

    /** R-soft shop: coins for bananas within their limits, purchases answered unpaid. */
    @Test
    public void t5Shop() {
        playing();
        // R-soft from play opens the shop, state 10.
        menuKey(RSOFT, 10);
        GameScreen shop = GameController.stage.worldView;
        int gold = BananaPriceLoader.rows[2].count;
        // One banana more than the gold price leaves exactly 1 after the purchase.
        SaveManager.coins[1] = gold + 1;
        SaveManager.goldCount = 14;
        cursor(DOWN, shop, "shopIndex", 1);
        cursor(DOWN, shop, "shopIndex", 2);
        key(FIRE, "gold bought", () -> SaveManager.goldCount == 15);
        assertEquals(1, SaveManager.coins[1]);
        assertEquals("购买1枚金币成功", lastMessage());
        SaveManager.coins[1] = gold;
        // With 15 gold the shop answers that the limit is reached and takes no bananas, even with
        // enough of them.
        key(FIRE, "gold full", () -> lastMessage().equals("金币已达上限"));
        assertEquals(gold, SaveManager.coins[1]);
        int silver = BananaPriceLoader.rows[1].count;
        // One banana short of the silver price gives the shortage message naming the price.
        SaveManager.coins[1] = silver - 1;
        for (int i = 1; i <= 3; i++) {
            cursor(DOWN, shop, "shopIndex", i);
        }
        final String short1 = "您的香蕉不足" + silver + "个不能购买1枚银币.(提示:按右软键可以购买香蕉)";
        key(FIRE, "silver short", () -> lastMessage().equals(short1));
        assertEquals(silver - 1, SaveManager.coins[1]);
        SaveManager.coins[1] = silver;
        SaveManager.silverCount = 29;
        key(FIRE, "silver bought", () -> SaveManager.silverCount == 30);
        assertEquals(0, SaveManager.coins[1]);
        SaveManager.coins[1] = 10;
        buy(shop, 0, FIRE);
        // An unpaid answer to the 1000-banana purchase leaves the coins at 10.
        assertEquals("bananas answered unpaid", 10, SaveManager.coins[1]);
        buy(shop, 1, RSOFT);
        assertEquals("hearts answered unpaid", 2, SaveManager.maxHearts);
        // At 3 hearts the hearts entry answers that it is already bought; the count then goes back
        // to 2.
        SaveManager.maxHearts = 3;
        cursor(DOWN, shop, "shopIndex", 1);
        key(FIRE, "hearts owned", () -> lastMessage().equals("已购买"));
        SaveManager.maxHearts = 2;
        // the purchase page (its list has no entries) and the failure screen, whose text is centred
        Image page = Image.createImage(320, 240);
        // The texts are laid out first, and states 11 and 13 are drawn straight from the test;
        // state 10 is put back so R-soft resumes play.
        shop.layoutText();
        shop.state = 11;
        shop.render(page.getGraphics());
        shop.state = 13;
        shop.render(page.getGraphics());
        shop.state = 10;
        // The band at screen centre, one font height tall, must hold lit pixels from the failure
        // screen drawn last.
        assertTrue("failure text shown", bright(page, 100, 120, 220, 120 + GameData.fontHeight));
        key(RSOFT, "resumed", () -> num(screen(), "state") == 1);
    }

    /** Moves the shop cursor to entry, confirms it and answers the purchase screen with a key. */
    static void buy(final GameScreen shop, final int entry, int answer) {
        // The shop's selectedItem holds a value of KeyCodes.keyCodes, not a list index.
        cursor(entry == 0 ? UP : DOWN, shop, "selectedItem", KeyCodes.keyCodes[entry]);
        key(FIRE, "purchase screen", () -> game.display.getCurrent() instanceof LevelScreen);
        assertEquals(-1, LevelScreen.inputState);
        Emu.press(answer);
        // The answer counts as done only once the canvas is current again and the controller no
        // longer has a purchase pending.
        until("answered", () -> game.display.getCurrent() == game.canvas && !((Boolean) Emu.get(flow, "levelPending")));
        assertTrue(LevelScreen.inputState == 1 || LevelScreen.inputState == 3);
    }

    /** A paid answer (which only a test's own call gives) grants the purchase. */
    @Test
    public void t6PaidPurchaseGrants() {
        playing();
        // With paidForTest set the purchase screen answers paid; the finally clears it so later
        // purchases stay unpaid.
        LevelScreen.paidForTest = true;
        try {
            SaveManager.coins[1] = 0;
            // Purchase 1 is the 1000 bananas, so coins reach at least 1000 from 0.
            answer(1);
            assertTrue(SaveManager.coins[1] >= 1000);
        } finally {
            LevelScreen.paidForTest = false;
        }
    }

    static void answer(int purchase) {
        flow.openLevel(purchase);
        until("purchase screen", () -> game.display.getCurrent() instanceof LevelScreen);
        Emu.press(FIRE);
        until("answered", () -> game.display.getCurrent() == game.canvas && !((Boolean) Emu.get(flow, "levelPending")));
    }

    static MapScene die() {
        MapScene level = playing();
        // Zero hearts and player state 19 make the map offer a revive, level-menu state 8.
        SaveManager.hearts[1] = 0;
        level.player.state = 19;
        until("revive offer", () -> wv() == 8);
        return level;
    }

    /** Revive refused and paid, continue with the countdown, give up to the level choice. */
    @Test
    public void t7Death() {
        final MapScene level = die();
        // Row 5 of the banana prices is the revive price; one banana short gives the refusal.
        int price = BananaPriceLoader.rows[5].count;
        SaveManager.coins[1] = price - 1;
        final String refused = "您的香蕉不足" + price + "个不能复活.";
        key(FIRE, "revive refused", () -> lastMessage().equals(refused));
        // R-soft gives up the revive (state 6); fire then counts down and restarts the level with
        // a new stage, with 1 heart.
        menuKey(RSOFT, 6);
        key(FIRE, "countdown", () -> level.worldView.state == 7 || GameController.stage != level);
        until("restarted", () -> GameController.stage != level && screen() == GameController.stage);
        assertEquals(1, SaveManager.hearts[1]);
        final MapScene again = die();
        // Paying the price plus 7 revives and leaves 7 bananas.
        SaveManager.coins[1] = price + 7;
        key(FIRE, "revived", () -> GameController.stage != again);
        assertEquals(7, SaveManager.coins[1]);
        assertEquals(1, SaveManager.hearts[1]);
        die();
        menuKey(RSOFT, 6);
        // Choice 1 of state 6 goes to the level choice instead of restarting.
        cursor(DOWN, GameController.stage.worldView, "choice", 1);
        key(FIRE, "level choice", () -> screen() instanceof ResultScene);
        key(FIRE, "level", () -> screen() instanceof MapScene);
    }

    /** The goal of the last level: the ending pages three lines at a time, then the menu. */
    @Test
    public void t8Ending() {
        final MapScene level = playing();
        SaveManager.hearts[1] = 2;
        // Marking the last level as live makes its goal lead to the ending instead of the next
        // level.
        SaveManager.levelIndex[1] = WorldMapLoader.tiles.length - 1;
        Actor goal = level.stage.actors.head;
        // The goal is the first Pickup of kind 0 in the actor list.
        while (goal != null && !(goal instanceof Pickup && ((Pickup) goal).kind == 0)) {
            goal = goal.next;
        }
        assertTrue("the level has a goal", goal != null);
        Font small = GameData.smallFont;
        // A large font wraps the ending text onto more than one page.
        GameData.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        try {
            // Putting the player on the goal's position triggers it; the ending shows in map state
            // 4.
            level.player.posX = goal.posX;
            level.player.posY = goal.posY;
            until("ending", () -> num(level, "state") == 4);
            int pages = 0;
            while (num(level, "textMode") == 1) {
                until("page typed", () -> (Boolean) Emu.get(level, "showNextPrompt"));
                String[] lines = (String[]) Emu.get(level, "textLines");
                final int first = num(level, "scrollOffset");
                // Each fire press moves the ending on by three lines.
                assertEquals(3 * pages++, first);
                assertTrue(lines.length - first <= 4);
                key(FIRE, "page turned", () -> num(level, "scrollOffset") > first || num(level, "textMode") == 2);
            }
            assertTrue("the ending fills more than one page (with a CJK font)", pages > 1);
        } finally {
            // The font is restored even when an assertion fails, since the later tests share it.
            GameData.smallFont = small;
        }
        key(FIRE, "main menu", () -> screen() == flow.menuScreen);
        menuState(4);
    }

    /** New game after confirming: the save is reset and the tutorial map starts. */
    @Test
    public void t9NewGameResetsTheSave() {
        menuStateKey(FIRE, 5);
        cursor(DOWN, flow.menuScreen, "continueChoice", 0);
        menuStateKey(FIRE, 10);
        // After confirming, the menu either shows state 9 or has already left for the new game.
        key(FIRE, "new game", () -> screen() != flow.menuScreen || num(flow.menuScreen, "state") == 9);
        playing();
        assertFalse(SaveManager.saved);
        RmsStore store = new RmsStore("KingKong", false);
        // The save store's first boolean reads false after a new game.
        assertFalse(store.readBoolean());
        store.close();
    }

    /** Every field the save holds is written and read back at the next start. */
    @Test
    public void u1SaveReadBackFieldByField() {
        SaveManager.weaponCount = 1;
        SaveManager.extraCount = 2;
        SaveManager.maxHearts = 3;
        SaveManager.levelIndex[1] = 2;
        SaveManager.coins[1] = 321;
        SaveManager.goldCount = 4;
        SaveManager.silverCount = 5;
        SaveManager.setLevelState(7, 2);
        SaveManager.hearts[1] = 1;
        flow.keyInput.commitSave();
        // The new SaveManager resets coins to 0, so every value checked after loadGame comes from
        // the store.
        SaveManager next = new SaveManager();
        assertEquals(0, SaveManager.coins[1]);
        assertTrue(next.loadGame());
        assertTrue(SaveManager.saved);
        assertEquals(1, SaveManager.weaponCount);
        assertEquals(2, SaveManager.extraCount);
        assertEquals(3, SaveManager.maxHearts);
        assertEquals(2, SaveManager.levelIndex[1]);
        assertEquals(321, SaveManager.coins[1]);
        assertEquals(4, SaveManager.goldCount);
        assertEquals(6, SaveManager.silverCount);
        assertEquals(2, SaveManager.levelStates[7]);
        assertEquals(1, SaveManager.hearts[1]);
    }
}
