/*
 * Checks the player's rules on the shipped maps by calling Body.autoMove directly, with no
 * emulator loop. frames sets GameData.selectedIndex as the key pressed this frame and
 * GameData.switchCount as the key held, and collide runs MapScene's private checkCollisions. Each
 * test gets a fresh SaveManager and reloaded data, and enter then builds a new controller and
 * MapScene with the save manager as its key input. Hearts and bananas are read from index 1 of
 * SaveManager's static arrays.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The player's rules that play rests on (collisions, hearts, bananas, coins, exits, the goal), on the shipped maps. */
public class PlayerRulesTest {
    private MapScene scene;
    private Body player;
    private SaveManager save;

    @Before
    public void freshSave() {
        Emu.init();
        save = new SaveManager();
        GameData.loadAll();
    }

    /** Enters a map as the game does, with the player in control. */
    private void enter(String map) {
        GameController game = new GameController();
        game.keyInput = save;
        scene = new MapScene(map);
        scene.initialize(game);
        scene.startPlaying(0);
        player = scene.player;
        GameData.playerInControl = true;
    }

    /** n frames of the player: a key pressed in the first, a key held in all. */
    private void frames(int n, int press, int held) {
        for (int i = 0; i < n; i++) {
            // The pressed key goes in only on frame 0 so it acts once. Both keys are zeroed
            // afterwards so later calls start with none.
            GameData.selectedIndex = i == 0 ? press : 0;
            GameData.switchCount = held;
            player.autoMove();
        }
        GameData.selectedIndex = 0;
        GameData.switchCount = 0;
    }

    private Pickup pickup(int kind) {
        for (Actor a = scene.stage.actors.head; a != null; a = a.next) {
            if (a instanceof Pickup && ((Pickup) a).kind == kind) {
                return (Pickup) a;
            }
        }
        throw new AssertionError("no pickup " + kind);
    }

    private void collide() {
        Emu.call(scene, "checkCollisions");
    }

    private int sceneState() {
        return ((Integer) Emu.get(scene, "state")).intValue();
    }

    @Test
    public void tilesAndMapEdgesStopThePlayer() {
        enter("map_0");
        byte[][] grid = scene.stage.collisionMap;
        // row is the second-to-last tile row and top its pixel y with 16-pixel tiles; for example,
        // 15 rows give row 13 and top 208.
        int row = grid.length - 2, top = row * 16, width = scene.stage.mapPixelWidth;
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < grid[r].length; c++) {
                // Rewrites the grid: a floor along row, a wall in column 8 from three rows above
                // the floor down, and one tile in column 2 four rows above it. Every other tile is
                // cleared.
                grid[r][c] = (byte) (r == row || (c == 8 && r >= row - 3) || (c == 2 && r == row - 4) ? 1 : 0);
            }
        }
        player.setPosition(40, top - 30);
        frames(10, 0, 0);
        // Standing means the feet are one pixel above the floor's top.
        assertEquals("lands on the floor", top - 1, player.posY);
        assertEquals(0, player.state);
        int lowest = top;
        for (int i = 0; i < 12; i++) {
            // A jump pressed in the first of 12 frames, tracking the highest point. The player at
            // x 40 is under the column-2 tile (x 32 to 47), so the jump peaks at top - 8 and lands
            // back at top - 1.
            frames(1, i == 0 ? 1 : 0, 0);
            lowest = Math.min(lowest, player.posY);
        }
        assertEquals("head stops under the tile above", top - 8, lowest);
        assertEquals(top - 1, player.posY);
        frames(40, 0, 4);
        // Holding key 4 walks into the column-8 wall at x 128 and stops at 117. Key 3 then walks
        // left to the map edge.
        assertEquals("wall on the right", 8 * 16 - 11, player.posX);
        frames(40, 0, 3);
        assertEquals("left map edge", TileMap.tileSize - 1 + 10, player.posX);
        player.setPosition(width - 60, top - 1);
        frames(40, 0, 4);
        assertEquals("right map edge", width - TileMap.tileSize + 1 - 10, player.posX);
        assertTrue("the camera followed", scene.stage.cameraX > 0);
        // Probing upward near the top of the map must report 2.
        assertEquals("top map edge", 2, player.checkTileCollision(100, 40 + 14, 0, -1, true));
    }

    @Test
    public void hitsCostHeartsAndBananasWhichKeysBuy() {
        enter("map_0");
        SaveManager.hearts[1] = 2;
        SaveManager.coins[1] = 3;
        // The player hits itself. From 2 hearts and 3 bananas one hit leaves 1 heart and 0
        // bananas, with 3 lost bananas pending and the player invincible.
        player.hitBy(player);
        assertEquals(1, SaveManager.hearts[1]);
        assertEquals(0, SaveManager.coins[1]);
        assertEquals("lost bananas fly off", 3, scene.lostBananaSpawner.pending);
        assertTrue(player.invincible);
        SaveManager.coins[1] = 9;
        // The killing hit from 9 bananas keeps 4 and sends 5 more flying, so pending goes from 3
        // to 8.
        player.hitBy(player);
        assertEquals("no heart left", 19, player.state);
        assertEquals(4, SaveManager.coins[1]);
        assertEquals(8, scene.lostBananaSpawner.pending);
        assertTrue("a revive reloads this map", player.reloadMap);
        player.hitBy(player);
        assertEquals("the dead take no more hits", 4, SaveManager.coins[1]);
        assertEquals(8, scene.lostBananaSpawner.pending);
        player.initState();
        assertEquals("the next map starts with full hearts", SaveManager.maxHearts, SaveManager.hearts[1]);
        // addHearts keeps hearts within 0 to maxHearts and addCoins keeps coins within 0 to 9999,
        // even for changes far past either end.
        SaveManager.addHearts(5);
        assertEquals(SaveManager.maxHearts, SaveManager.hearts[1]);
        SaveManager.addHearts(-9);
        assertEquals(0, SaveManager.hearts[1]);
        SaveManager.addCoins(20000);
        assertEquals(9999, SaveManager.coins[1]);
        SaveManager.addCoins(-20000);
        assertEquals(0, SaveManager.coins[1]);

        player.initState();
        SaveManager.hearts[1] = 1;
        // Row 4 is the heart price and row 0 the power price; key 9 buys a heart and key 10 the
        // power.
        int heart = BananaPriceLoader.rows[4].count, power = BananaPriceLoader.rows[0].count;
        SaveManager.coins[1] = heart - 1;
        frames(1, 9, 0);
        assertEquals(1, SaveManager.hearts[1]);
        // The exact refusal text, ending with the heart price, must be the last queued message.
        assertEquals("您的香蕉不足" + heart + "个不能增加生命.", GameData.messageQueue.lastElement());
        SaveManager.coins[1] = heart;
        frames(1, 9, 0);
        assertEquals(2, SaveManager.hearts[1]);
        assertEquals(0, SaveManager.coins[1]);
        // Key 10 with no bananas changes nothing. With exactly the power price it makes the player
        // invincible and spends all the bananas.
        frames(1, 10, 0);
        assertFalse(player.invincible);
        SaveManager.coins[1] = power;
        frames(1, 10, 0);
        assertTrue(player.invincible);
        assertEquals(0, SaveManager.coins[1]);
        int x = player.posX;
        frames(1, 0, 4);
        // While invincible, a held step moves 5 pixels per frame, against 3 once it wears off
        // within the 60 frames.
        assertEquals("faster", 5, player.posX - x);
        frames(60, 0, 0);
        assertFalse(player.invincible);
        x = player.posX;
        frames(1, 0, 4);
        assertEquals(3, player.posX - x);
    }

    @Test
    public void takenCoinIsRecordedAndHiddenOnReplay() {
        enter("map_0");
        Pickup coin = pickup(4);
        player.setPosition(coin.posX, coin.posY);
        collide();
        // The stage's record is checked only after the silver spawner has run 60 updates following
        // the collision.
        for (int i = 0; i < 60; i++) {
            scene.silverSpawner.update();
        }
        assertEquals(2, SaveManager.levelStates[scene.stage.stageNumber]);
        assertEquals(1, SaveManager.silverCount);
        // Re-entering reads the saved record, so the taken coin (kind 4) is hidden while the goal
        // (kind 0) still shows.
        enter("map_0");
        assertFalse("hidden on replay", pickup(4).visible);
        assertTrue(pickup(0).visible);
    }

    @Test
    public void exitTriggerNeedsItsRectAndAHeartThenEntryPoint() {
        enter("map_1");
        StageInfo exit = scene.stage.triggers[0];
        int x = exit.x, y = exit.y, w = exit.width, h = exit.height;
        // x + w and y - 1 fall outside, so the rect covers x to x + w - 1 and y to y + h - 1. A
        // hit also stores the exit's label and entry tile.
        assertFalse(scene.stage.hitTrigger(x + w, y));
        assertFalse(scene.stage.hitTrigger(x, y - 1));
        assertTrue(scene.stage.hitTrigger(x, y + h - 1));
        assertEquals(exit.label, scene.stage.zoneName);
        assertEquals(exit.entryTileX, GameData.entryTileX);
        assertEquals(exit.entryTileY, GameData.entryTileY);
        // With control off and the player inside the exit, 0 hearts keep the scene in state 1 and
        // 1 heart moves it to state 2.
        GameData.playerInControl = false;
        player.setPosition(x + w / 2, y + h / 2 + 20);
        SaveManager.hearts[1] = 0;
        scene.update();
        assertEquals(1, sceneState());
        SaveManager.hearts[1] = 1;
        scene.update();
        assertEquals(2, sceneState());
        enter(scene.stage.zoneName);
        // The destination has no start record, so the player starts at the exit's entry tile, x
        // times 16.
        assertEquals("map without a start record", exit.entryTileX * 16, player.posX);
    }

    @Test
    public void goalRaisesTheReachedLevelOnceOnTheGroundAndSaves() {
        enter("map_3");
        Pickup goal = pickup(0);
        SaveManager.hearts[1] = 1;
        player.setPosition(goal.posX, goal.posY);
        // State 2 is the airborne case, where a pass leaves levelIndex at 0. Back in state 0, two
        // passes raise it only once, to 1.
        player.state = 2;
        collide();
        assertEquals("not in the air", 0, SaveManager.levelIndex[1]);
        player.state = 0;
        collide();
        collide();
        assertEquals(1, SaveManager.levelIndex[1]);
        // Reads the save back: a boolean and three ints come before the level index.
        RmsStore store = new RmsStore("KingKong", false);
        assertTrue(store.readBoolean());
        store.readInt();
        store.readInt();
        store.readInt();
        assertEquals(1, store.readInt());
        store.close();
        // Three frames holding the right key must leave x at the goal.
        frames(3, 0, 4);
        assertEquals("the level-up pose holds him", goal.posX, player.posX);

        int last = WorldMapLoader.tiles.length - 1;
        // At the last world map index the goal raises levelIndex no further.
        SaveManager.levelIndex[1] = last;
        enter("map_3");
        player.setPosition(goal.posX, goal.posY);
        collide();
        assertEquals(last, SaveManager.levelIndex[1]);
    }
}
