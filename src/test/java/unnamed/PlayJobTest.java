package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * JOBS.md 10, 14, 15, 19 and 16 played in turn by a new player on one booted game: new game,
 * map_0, the controls, the HUD, the exit to map_1 and back, then the pickups and the goal.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobTest {
    private static final int UP = -1, LEFT = -3, RIGHT = -4, FIRE = -5, RSOFT = -7, STAR = 42, POUND = 35;
    private static GameController flow;

    @BeforeClass
    public static void boot() {
        Emu.init();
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
        Emu.Condition play = () -> GameController.stage != old && GameController.stage != null
                && state(GameController.stage) == 1 && GameData.flagA && !(GameData.fadeDone && GameData.menu.visible);
        for (int i = 0; i < 20 && !Emu.waitFor(play, 40); i++) {
            Emu.press(FIRE);
        }
        until("playing", play);
        return GameController.stage;
    }

    private static Pickup pickup(MapScene level, int kind) {
        Actor a = level.stage.actors.head;
        while (!(a instanceof Pickup && ((Pickup) a).kind == kind && a.visible)) {
            a = a.other;
        }
        return (Pickup) a;
    }

    @Test
    public void a10NewGameEntersTheTutorial() {
        until("sound prompt", () -> state(flow.engine) == 1);
        Emu.press(RSOFT);
        Emu.press(FIRE);
        until("main menu", () -> state(flow.engine) == 4);
        Emu.press(FIRE);
        assertEquals("map_0.map", playing(null).stage.mapName);
    }

    @Test
    public void b14WalkJumpAttackGrabAndBuy() {
        final Body p = GameController.stage.player;
        // Past the guide, whose talk would hold the player.
        p.posX = 180;
        final int y = p.posY;
        Emu.keyDown(RIGHT);
        until("walks right, the camera following", () -> p.posX > 240 && p.state == 1);
        Emu.keyUp(RIGHT);
        assertTrue(GameController.stage.stage.cameraX > 0);
        Emu.press(UP);
        until("jumps", () -> p.posY < y - 40);
        until("lands", () -> p.state == 0);
        Emu.press(FIRE);
        until("bounce attack", () -> p.sprite.actionIndex == 5 && p.blocking);
        until("lands", () -> p.state == 0);
        Emu.press(UP);
        Emu.keyDown(LEFT);
        until("left hand out", () -> p.state == 14 && p.slotLocked[3]);
        Emu.keyUp(LEFT);
        until("lands", () -> p.state == 0);
        SaveManager.coins[1] = 100;
        SaveManager.hearts[1] = 1;
        Emu.press(STAR);
        until("one more heart", () -> SaveManager.hearts[1] == 2);
        Emu.press(POUND);
        until("invincible", () -> p.invincible);
    }

    @Test
    public void c15HudCountsABananaShowsHeartsHintsAndRadar() {
        MapScene level = GameController.stage;
        final GameScreen hud = level.worldView;
        Emu.waitFrames(40);
        final int bananas = SaveManager.coins[1] + 1;
        Pickup banana = pickup(level, 1);
        level.player.setPosition(banana.posX, banana.posY);
        until("the banana reaches the HUD", () -> SaveManager.coins[1] == bananas);
        until("digits show it", () -> hud.priceSprite.sprite.actionIndex == bananas % 10);
        Emu.waitFrames(2);
        assertEquals(SaveManager.hearts[1], hud.bonusSprite.sprite.actionIndex);
        assertTrue(hud.mainButtons.sprite.actionIndex == 2 || hud.mainButtons.sprite.actionIndex == 4);
        int[] screen = Emu.screen();
        int red = 0;
        for (int i = 0; i < screen.length; i++) {
            red += (screen[i] & 0xFFFFFF) == 0xFF0000 && i % 320 > 240 && i / 320 < 80 ? 1 : 0;
        }
        assertTrue("radar dot", red > 0);
    }

    @Test
    public void d19ExitToMap1AndBack() {
        MapScene level = GameController.stage;
        StageInfo exit = level.stage.triggers[0];
        level.player.setPosition(exit.kind + exit.originY / 2, level.player.posY);
        MapScene forest = playing(level);
        assertEquals("map_1.map", forest.stage.mapName);
        StageInfo back = forest.stage.triggers[1];
        forest.player.setPosition(back.kind + back.originY / 2, forest.player.posY);
        assertEquals("map_0.map", playing(forest).stage.mapName);
    }

    @Test
    public void e16CoinIconThenGoalSavesAndOpensTheLevelChoice() {
        final MapScene level = GameController.stage;
        Pickup coin = pickup(level, 4);
        level.player.setPosition(coin.posX, coin.posY);
        until("silver coin recorded", () -> SaveManager.levelStates[level.stage.stageNumber] == 2);
        until("its icon shows", () -> level.worldView.choiceNoSprite.sprite.actionIndex == 1);
        Pickup goal = pickup(level, 0);
        level.player.setPosition(goal.posX, goal.posY);
        until("saved", () -> SaveManager.saved);
        assertEquals(1, SaveManager.maxCoins[0]);
        until("level choice", () -> Emu.get(flow, "currentScreen") instanceof ResultScene);
    }
}
