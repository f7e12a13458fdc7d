/*
 * Boots the game with cleared stores, starts a new game from the menu and follows the tutorial's
 * script through real key presses. Each stage is awaited on a GameData flag: scroll, speech,
 * choice, second speech, narration, popup, then play. Speech text is compared after joining all of
 * GameData.messages into one string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Main.MainLet;

/**
 * The tutorial's on-load script as a new player meets it after a new game: the scrolling story,
 * speech over the guide, a choice, the narration box, the banner, key hints and a popup, holding
 * the player until it ends.
 */
public class ScriptJobTest {
    private static final int DOWN = -2, LEFT = -3, FIRE = -5, RSOFT = -7;
    private static GameController flow;

    @BeforeClass
    public static void boot() {
        Emu.init();
        Emu.clearStores();
        MainLet game = Emu.boot();
        flow = game.controller;
    }

    private static void until(String what, Emu.Condition c) {
        assertTrue(what, Emu.waitFor(c, 400));
    }

    private static int menuState() {
        return ((Integer) Emu.get(flow.menuScreen, "state")).intValue();
    }

    private static String text() {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < GameData.messages.length; i++) {
            all.append(GameData.messages[i]);
        }
        return all.toString();
    }

    /** Fire pages the speech until it is shut. */
    private static void pageThrough() {
        // At most six fire presses, stopping once speechOpen turns false; a longer speech stays
        // open and the next wait fails.
        for (int i = 0; i < 6 && GameData.speechOpen; i++) {
            Emu.press(FIRE);
        }
    }

    @Test
    public void tutorialLoadScript() {
        until("sound prompt", () -> menuState() == 1);
        Emu.press(RSOFT);
        Emu.press(FIRE);
        until("main menu", () -> menuState() == 4);
        Emu.press(FIRE);
        until("scrolling story", () -> GameData.scrollOpen);
        // contains compares by equals, so a new Integer with the same value matches.
        assertTrue("the pause key is locked", GameData.lockedKeys.contains(new Integer(-6)));
        Emu.press(RSOFT);
        until("speech over the guide", () -> GameData.speechOpen && !GameData.scrollOpen);
        assertEquals(1, GameData.speakerId);
        assertEquals("猴小哥，欢迎来到训练场！", text());
        pageThrough();
        until("choice", () -> GameData.dialogOpen);
        // One press down sets the script's global choice to 1 before fire confirms it.
        Emu.press(DOWN);
        assertEquals(1, ScriptUtil.findGlobal("choice").getValue());
        Emu.press(FIRE);
        until("answer's speech", () -> GameData.speechOpen);
        assertEquals("别担心，先练练手。", text());
        pageThrough();
        until("narration", () -> GameData.narrationOpen);
        assertEquals("训练场", GameData.narrationPlace);
        Emu.press(LEFT);
        until("popup", () -> GameData.popupShown && GameData.popup instanceof TimedPopup);
        // The queued message must name the key code of the left press, -3.
        assertTrue(GameData.messageQueue.contains("你按下的键码是-3"));
        Emu.press(FIRE);
        until("player in control", () -> GameData.playerInControl && !GameData.popupShown);
        // Three effects start only after the popup is shut. Holding left then puts the first one
        // at frame 16 within two frames.
        assertEquals("hints start once the popup is shut", 3, GameData.effects.size());
        Emu.keyDown(LEFT);
        Emu.waitFrames(2);
        assertEquals("the left hint lights up while held", 16, ((Effect) GameData.effects.elementAt(0)).frame);
        Emu.keyUp(LEFT);
    }
}
