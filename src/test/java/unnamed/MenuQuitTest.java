/*
 * Boots the emulated game and steers its menu by key presses, reading the menu screen's private
 * state field through Emu.get until it reaches state 4. It then moves down, fires, waits a few
 * frames and presses the quit key. Last it checks that the MIDlet context is gone and that the
 * first recorded request is the game centre URL.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import Main.MainLet;

/**
 * The game centre entry opens GameCenterUrl and quits.
 */
public class MenuQuitTest {
    @Test
    public void gameCentreOpensItsUrlAndQuits() {
        final MainLet game = Emu.boot();
        Emu.waitFor(new Emu.Condition() {
            public boolean holds() {
                // Waits for menu state 1 before any key is sent, so the presses that follow reach
                // the menu in that state. This first wait's result is not asserted; only the later
                // waits fail the test.
                return ((Integer) Emu.get(game.controller.menuScreen, "state")).intValue() == 1;
            }
        }, 300);
        Emu.press(-7);
        Emu.press(114);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() {
                return ((Integer) Emu.get(game.controller.menuScreen, "state")).intValue() == 4;
            }
        }, 300));
        Emu.press(-2);
        Emu.press(-5);
        // Gives the menu frames to act on the selection before the quit key goes down.
        Emu.waitFrames(8);
        // the game quits on the key press itself
        Emu.keyDown(-6);
        assertTrue(Emu.waitFor(new Emu.Condition() {
            public boolean holds() {
                // A null context for this MIDlet is what the test counts as the game having quit.
                return MIDletBridge.getMIDletContext(game) == null;
            }
        }, 60));
        // firstElement throws when no request was recorded, so the test also fails if no URL was
        // opened.
        assertEquals("http://localhost/gamecenter", Emu.requests.firstElement());
    }
}
