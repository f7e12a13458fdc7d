/*
 * Plays through one booted game the way a player would: logos and the sound question, the main
 * menu, help, game centre, more games, pausing and a loading screen. The tests share one MIDlet
 * and run in name order, so each test starts from the menu state the previous one left. Keys go in
 * through Emu.press, and the tests read private menu and controller fields by reflection. They
 * wait on the game's own frame count rather than on wall-clock time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Main.MainLet;

/**
 * The start, the menus, pause and the loading screen on one started game, in the order a player
 * meets them: each test goes on from where the one before left the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    /**
     * Loading the class starts the game, so the logos are already running when the first test
     * begins.
     */
    private static MainLet game = Emu.boot();

    private static int menuState() {
        return ((Integer) Emu.get(game.controller.menuScreen, "state")).intValue();
    }

    private static int cursor() {
        return ((Integer) Emu.get(game.controller.menuScreen, "cursor")).intValue();
    }

    /**
     * Gives any condition up to 300 frames to become true.
     */
    private static void until(String what, Emu.Condition condition) {
        assertTrue(what, Emu.waitFor(condition, 300));
    }

    private static void inState(final int state) {
        until("menu state " + state, new Emu.Condition() {
            public boolean holds() {
                return menuState() == state;
            }
        });
        // the frame that changed the state is finished before the test looks further
        Emu.waitFrames(1);
    }

    @Test
    public void a1StartShowsLogosThenAsksForSound() {
        // Two logos are counted before the menu reaches state 1.
        assertEquals(2, ((Integer) Emu.get(game.controller.menuScreen, "logoCount")).intValue());
        inState(1);
        Emu.waitFrames(2);
        int[] screen = Emu.screen();
        // Pixel (10, 10) is masked to its RGB bits, so alpha is ignored and the corner must be
        // pure black.
        assertEquals(0, screen[10 * 320 + 10] & 0xFFFFFF);
        // the question is drawn in white in the middle of the black screen
        boolean text = false;
        // Scans row 115 across x = 100..219 for any pixel that is not black.
        for (int x = 100; x < 220; x++) {
            text |= (screen[115 * 320 + x] & 0xFFFFFF) != 0;
        }
        assertTrue(text);
    }

    @Test
    public void a2LeftSoftTurnsTheMenuMusicOn() {
        // The left soft key answers the sound question with yes; the music field only becomes
        // non-null a couple of frames later.
        Emu.press(-6);
        inState(2);
        assertTrue(GameData.soundOn);
        Emu.waitFrames(2);
        assertNotNull(Emu.get(game.controller, "music"));
    }

    @Test
    public void a3AnyKeyOpensTheMenuWhoseEntriesSlideIn() {
        // 114 is the letter r, which Emu maps to key 1; the menu accepts any key here.
        Emu.press(114);
        // the last entry waits longest before it slides in from the right edge
        ScrollScene entry = ((ScrollScene[]) Emu.get(game.controller.menuScreen, "actors"))[5];
        assertEquals(3, menuState());
        // Read straight after the press, the entry is still off-screen to the right; once state 4
        // is reached it rests at x = 160, the middle of the 320-pixel screen.
        assertTrue(entry.posX > 320);
        inState(4);
        assertEquals(160, entry.posX);
    }

    /** An entry reset after it has slid in slides in again, after the same wait. */
    @Test
    public void a3bAResetEntrySlidesInAgain() {
        ScrollScene entry = new ScrollScene(0, 0);
        entry.reset(4);
        int first = ticksToSlideIn(entry);
        entry.reset(4);
        assertEquals(first, ticksToSlideIn(entry));
        entry.release();
    }

    private static int ticksToSlideIn(ScrollScene entry) {
        int ticks = 0;
        // The 100-tick cap lets the count return even if an entry never leaves state 3.
        for (; entry.state == 3 && ticks < 100; ticks++) {
            entry.tick();
        }
        return ticks;
    }

    @Test
    public void a4MenuMovesRoundAndTogglesTheSound() {
        // From the first entry, up wraps to the last entry (5), and three presses of down pass
        // through 0 and 1 to reach 2.
        Emu.press(-1);
        assertEquals(5, cursor());
        Emu.press(-2);
        Emu.press(-2);
        Emu.press(-2);
        assertEquals(2, cursor());
        Emu.press(-5);
        // Fire on entry 2 toggles the sound; the cursor field reads 6 while the sound is off and
        // goes back to 2 once it is on again.
        until("sound off", new Emu.Condition() {
            public boolean holds() {
                return cursor() == 6;
            }
        });
        assertFalse(GameData.soundOn);
        Emu.press(-5);
        until("sound on", new Emu.Condition() {
            public boolean holds() {
                return cursor() == 2;
            }
        });
        assertTrue(GameData.soundOn);
    }

    @Test
    public void a5HelpTurnsPagesAndGoesBack() {
        // Down moves from entry 2 to 3, and fire opens help in state 6.
        Emu.press(-2);
        Emu.press(-5);
        inState(6);
        int pages = ((Integer) Emu.get(game.controller.menuScreen, "pageCount")).intValue();
        assertTrue(pages > 1);
        Emu.press(-4);
        assertEquals(1, ((Integer) Emu.get(game.controller.menuScreen, "pageIndex")).intValue());
        // Two presses of left from page 1 end on page 0, so paging stops at the first page.
        Emu.press(-3);
        Emu.press(-3);
        assertEquals(0, ((Integer) Emu.get(game.controller.menuScreen, "pageIndex")).intValue());
        Emu.press(-7);
        inState(4);
    }

    @Test
    public void a6GameCentreAsksAndGoesBack() {
        // Two presses of up go from 3 to 1, the game-centre entry, which asks first in state 11.
        Emu.press(-1);
        Emu.press(-1);
        assertEquals(1, cursor());
        Emu.press(-5);
        inState(11);
        Emu.press(-7);
        inState(4);
        // Backing out of the question sends no platformRequest URL.
        assertEquals(0, Emu.requests.size());
    }

    @Test
    public void a7MoreGamesBrowsesAndReturns() {
        // From the main menu the right soft key switches the current screen to the more-games
        // screen.
        Emu.press(-7);
        until("more games", new Emu.Condition() {
            public boolean holds() {
                return Emu.get(game.controller, "currentScreen") == game.controller.moreGames;
            }
        });
        Emu.press(-4);
        assertEquals(1, ((Byte) Emu.get(game.controller.moreGames, "index")).byteValue());
        // After right moves the index from 0 to 1, two presses of left pass 0 and wrap to the last
        // index, 2.
        Emu.press(-3);
        Emu.press(-3);
        assertEquals(2, ((Byte) Emu.get(game.controller.moreGames, "index")).byteValue());
        Emu.press(-7);
        inState(4);
        assertSame(game.controller.menuScreen, Emu.get(game.controller, "currentScreen"));
        // text set to scroll (mode 1) moves up a line every 25 frames by itself
        ScrollText text = ScrollText.getInstance();
        // The box is two lines tall for four lines of text, and mode 1 scrolls it.
        text.setText("1\n2\n3\n4", GameData.smallFont, 270, GameData.smallFont.getHeight() * 2, 1);
        Graphics g = Image.createImage(320, 240).getGraphics();
        // Each paint counts as one frame, so 25 paints move the text by exactly one line.
        for (int i = 0; i < 25; i++) {
            text.paint(g, 160, 0, 0xffffff, Graphics.HCENTER | Graphics.TOP);
        }
        assertEquals(1, text.scrollOffset);
    }

    @Test
    public void a8HidingPausesAndStopsTheMusicUntilAKey() {
        // Hiding the canvas pauses it and drops the music; a key both unpauses the game and, a
        // couple of frames later, brings the music back.
        game.canvas.hideNotify();
        assertTrue(game.canvas.isPaused());
        assertNull(Emu.get(game.controller, "music"));
        Emu.press(114);
        assertFalse(game.canvas.isPaused());
        Emu.waitFrames(2);
        assertNotNull(Emu.get(game.controller, "music"));
    }

    @Test
    public void a9ALoadingScreenCoversEverySwitch() throws Exception {
        final Displayable[] shown = new Displayable[1];
        final Display display = Display.getDisplay(game);
        GameListener slow = new GameListener() {
            public void initialize(GameController controller) {
                // Initialization takes three frames; whatever is on display during that time is
                // recorded.
                Emu.waitFrames(3);
                shown[0] = display.getCurrent();
            }

            public void update() {
            }

            public void render(Graphics g) {
            }

            public void pause() {
            }

            public void resume() {
            }

            public void release() {
            }
        };
        game.controller.switchScreen(slow);
        // This is checked right after switchScreen returns, so initialize has already run and a
        // DisplayLoop covered the wait.
        assertTrue(shown[0] instanceof DisplayLoop);
        until("canvas back", new Emu.Condition() {
            public boolean holds() {
                // The test waits until both the canvas is shown again and the transition flag has
                // cleared.
                return display.getCurrent() == game.canvas && !GameController.transitioning;
            }
        });
        assertFalse(game.canvas.isPaused());
    }
}
