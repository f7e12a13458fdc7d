/*
 * Boots the game once for the whole class and plays it through real key presses. The tests run in
 * name order (a, b, c, e), and each starts where the previous one left the shared game. Waits poll
 * conditions through Emu.waitFor with frame limits, reading private state fields through Emu.get.
 * Each later test depends on the scene and player position an earlier one reached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player on one booted game, in turn: new game into map_0, the controls, the HUD, then the
 * coin's HUD icon and the goal opening the level choice.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobTest {
    private static final int UP = -1, LEFT = -3, RIGHT = -4, FIRE = -5, RSOFT = -7;
    private static GameController flow;

    @BeforeClass
    public static void boot() {
        Emu.init();
        // Stores are cleared before boot, so the run starts without saved data.
        Emu.clearStores();
        flow = Emu.boot().controller;
    }

    private static int state(Object o) {
        return ((Integer) Emu.get(o, "state")).intValue();
    }

    private static void until(String what, Emu.Condition c) {
        assertTrue(what, Emu.waitFor(c, 400));
    }

    /** Waits for play in a new scene, fire paging any script text and popup on the way. */
    private static MapScene playing(final MapScene old) {
        // Play means a scene other than old, in state 1, with the player in control and no visible
        // popup shown.
        Emu.Condition play = () -> GameController.stage != old && GameController.stage != null
                && state(GameController.stage) == 1 && GameData.playerInControl && !(GameData.popupShown && GameData.popup.visible);
        // Up to 20 rounds of a 40-frame wait followed by a fire press to page through script text.
        // The final until gives one more 400-frame wait and fails if play never starts.
        for (int i = 0; i < 20 && !Emu.waitFor(play, 40); i++) {
            Emu.press(FIRE);
        }
        until("playing", play);
        return GameController.stage;
    }

    private static Pickup pickup(MapScene level, int kind) {
        Actor a = level.stage.actors.head;
        // Requires a visible pickup of that kind further along the list; taken, invisible ones are
        // skipped.
        while (!(a instanceof Pickup && ((Pickup) a).kind == kind && a.visible)) {
            a = a.next;
        }
        return (Pickup) a;
    }

    @Test
    public void aNewGameEntersTheTutorial() {
        until("sound prompt", () -> state(flow.menuScreen) == 1);
        Emu.press(RSOFT);
        Emu.press(FIRE);
        until("main menu", () -> state(flow.menuScreen) == 4);
        Emu.press(FIRE);
        // playing(null) accepts any non-null scene, since none existed before the new game.
        assertEquals("map_0.map", playing(null).stage.mapName);
    }

    @Test
    public void bWalkJumpAttackAndGrab() {
        final Body p = GameController.stage.player;
        // Past the guide, whose talk would hold the player.
        p.posX = 180;
        final int y = p.posY;
        Emu.keyDown(RIGHT);
        // Holds right until x passes 240 in state 1; the next check needs cameraX to have left 0.
        until("walks right, the camera following", () -> p.posX > 240 && p.state == 1);
        Emu.keyUp(RIGHT);
        assertTrue(GameController.stage.stage.cameraX > 0);
        Emu.press(UP);
        // A jump must rise more than 40 pixels above the start, with y decreasing upward.
        until("jumps", () -> p.posY < y - 40);
        until("lands", () -> p.state == 0);
        Emu.press(FIRE);
        until("bounce attack", () -> p.sprite.actionIndex == 5 && p.blocking);
        until("lands", () -> p.state == 0);
        Emu.press(UP);
        // Up, then left held, must give state 14 with handOut[3] set.
        Emu.keyDown(LEFT);
        until("left hand out", () -> p.state == 14 && p.handOut[3]);
        Emu.keyUp(LEFT);
        until("lands", () -> p.state == 0);
    }

    @Test
    public void cHudCountsABananaShowsHeartsHintsAndRadar() {
        MapScene level = GameController.stage;
        final GameScreen hud = level.worldView;
        Emu.waitFrames(40);
        // The target is one more than the current count, so any bananas held from earlier tests
        // are fine.
        final int bananas = SaveManager.coins[1] + 1;
        Pickup banana = pickup(level, 1);
        level.player.setPosition(banana.posX, banana.posY);
        until("the banana reaches the HUD", () -> SaveManager.coins[1] == bananas);
        // The ones digit shows the count modulo 10; for example, 23 bananas give action 3.
        until("digits show it", () -> hud.onesDigitSprite.sprite.actionIndex == bananas % 10);
        Emu.waitFrames(2);
        assertEquals(SaveManager.hearts[1], hud.heartBarSprite.sprite.actionIndex);
        assertTrue(hud.mainButtons.sprite.actionIndex == 2 || hud.mainButtons.sprite.actionIndex == 4);
        int[] screen = Emu.screen();
        int red = 0;
        for (int i = 0; i < screen.length; i++) {
            // Counts pure red pixels with x = i % 320 above 240 and y = i / 320 below 80, the
            // top-right corner.
            red += (screen[i] & 0xFFFFFF) == 0xFF0000 && i % 320 > 240 && i / 320 < 80 ? 1 : 0;
        }
        assertTrue("radar dot", red > 0);
    }

    @Test
    public void eCoinIconThenGoalOpensTheLevelChoice() {
        final MapScene level = GameController.stage;
        Pickup coin = pickup(level, 4);
        level.player.setPosition(coin.posX, coin.posY);
        until("its icon shows", () -> level.worldView.silverIconSprite.sprite.actionIndex == 1);
        Pickup goal = pickup(level, 0);
        level.player.setPosition(goal.posX, goal.posY);
        // currentScreen is private in the controller and is read by name; a ResultScene there is
        // the level choice.
        until("level choice", () -> Emu.get(flow, "currentScreen") instanceof ResultScene);
    }
}
