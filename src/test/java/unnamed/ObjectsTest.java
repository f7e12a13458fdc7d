/*
 * Plays the shipped maps map_1 and map_2 directly through MapScene, without the menu. The tests
 * place the player by hand and run the private checkCollisions through Emu.call, covering chasing
 * movers, charges, the numbered enemy types, weather pixels and the light bomb. Each test starts
 * with enter, which boots the emulator, loads game data once per JVM, sets hearts to 2 and clears
 * the pending key. Actors are found by walking the stage's linked actor list. Rendering goes to an
 * off-screen 320 by 240 image whose pixels are counted by colour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The objects and enemies of the shipped maps, played through MapScene. */
public class ObjectsTest {

    /** Loads a shipped map into a playing MapScene, as entering it from the game does. */
    private static MapScene enter(String map) {
        Emu.init();
        // GameData.resources serves as the loaded flag, so data is loaded once and reused. State
        // left in static fields such as SaveManager or MapScene.defeatCount carries over from one
        // test to the next.
        if (GameData.resources == null) {
            new SaveManager();
            GameData.loadAll();
        }
        SaveManager.hearts[1] = 2;
        MapScene scene = new MapScene(map);
        scene.initialize(new GameController());
        scene.startPlaying(0);
        // Cleared after startPlaying so no key press is pending when a test starts updating the
        // scene.
        GameData.selectedIndex = 0;
        return scene;
    }

    /** The first actor of the class whose mode/type is kind (-1: any). */
    private static Actor find(MapScene scene, Class type, int kind) {
        // Walks the linked list from head and returns null when nothing matches, which the
        // callers' assertNotNull turns into a failure. With kind -1 only the class is checked.
        // Otherwise kind is compared with moveMode for ChaseAction and with type for NpcActor, so
        // for any other class a non-negative kind never matches.
        for (Actor a = scene.stage.actors.head; a != null; a = a.next) {
            if (type.isInstance(a) && (kind < 0 || a instanceof ChaseAction && ((ChaseAction) a).moveMode == kind
                    || a instanceof NpcActor && ((NpcActor) a).type == kind)) {
                return a;
            }
        }
        return null;
    }

    /** One pass of MapScene's collision rules. */
    private static void collide(MapScene scene) {
        // checkCollisions is private in MapScene, so it is invoked by name; each call is one pass.
        Emu.call(scene, "checkCollisions");
    }

    private static int[] draw(MapScene scene) {
        // Renders the stage into a fresh 320 by 240 image and returns its pixels row by row, at
        // index y * 320 + x.
        Image image = Image.createImage(320, 240);
        scene.stage.render(image.getGraphics());
        int[] rgb = new int[320 * 240];
        image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
        return rgb;
    }

    private static int count(int[] rgb, int colour) {
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops the alpha byte, so colours are matched as 0xRRGGBB whatever their
            // opacity.
            if ((rgb[i] & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }

    /** The player standing on the actor (body on body), or with an offset. */
    private static void put(MapScene scene, Actor on, int dx, int action) {
        // The player goes to the actor's spot shifted by dx horizontally. The loop count is zeroed
        // before play(action, -1) starts the chosen action.
        scene.player.setPosition(on.posX + dx, on.posY);
        scene.player.sprite.loops = 0;
        scene.player.sprite.play(action, -1);
    }

    @Test
    public void objectsOfMap1MoveAndWeatherFalls() {
        MapScene scene = enter("map_1");
        // Chase modes 0 to 4 must each be present on map_1.
        for (int mode = 0; mode <= 4; mode++) {
            assertNotNull("chase mode " + mode, find(scene, ChaseAction.class, mode));
        }
        assertNotNull(find(scene, ChargeAction.class, -1));
        Actor circle = find(scene, ChaseAction.class, 1);
        Actor cycle = find(scene, ChaseAction.class, 2);
        // Only the cycle's x is recorded, since the check below expects it to move horizontally;
        // the circle may move on either axis.
        int cx = circle.posX, cy = circle.posY, wx = cycle.posX;
        // Whole-scene updates rather than autoMove, so movement comes through the normal update
        // path.
        for (int i = 0; i < 8; i++) {
            scene.update();
        }
        assertTrue(circle.posX != cx || circle.posY != cy);
        assertTrue(cycle.posX != wx);
        // Counts pixels of exactly 0x99BBFF, the colour this test treats as rain.
        assertTrue("rain drops on screen", count(draw(scene), 0x99BBFF) > 0);
    }

    @Test
    public void type6CountedOrdinaryHurtsThenKnockedBackAndBeaten() {
        MapScene scene = enter("map_1");
        // t runs 0, 6, 7, 8: the increment is 6 when t is 0 and 1 afterwards, so types 1 to 5 are
        // not required.
        for (int t = 0; t <= 8; t += t == 0 ? 6 : 1) {
            assertNotNull("enemy type " + t, find(scene, NpcActor.class, t));
        }
        // defeatCount is static, so it is zeroed before this count.
        MapScene.defeatCount = 0;
        put(scene, find(scene, NpcActor.class, 6), 0, 5);
        collide(scene);
        assertEquals(1, MapScene.defeatCount);

        NpcActor ordinary = (NpcActor) find(scene, NpcActor.class, 0);
        int hearts = SaveManager.hearts[1];
        put(scene, ordinary, 30, 0);
        // Up to 40 moves, pinning the enemy 30 pixels left of the player after each move, until
        // its sprite reaches action 2.
        for (int i = 0; i < 40 && ordinary.sprite.actionIndex != 2; i++) {
            ordinary.autoMove();
            ordinary.setPosition(scene.player.posX - 30, scene.player.posY);
        }
        assertEquals("attacks when the player is near", 2, ordinary.sprite.actionIndex);
        collide(scene);
        // Only a decrease is required, not a fixed number of hearts lost.
        assertTrue(SaveManager.hearts[1] < hearts);

        // With the player 5 pixels left in action 5, one pass must push the enemy to at least 36
        // pixels right of the player, still visible and in action 3.
        put(scene, ordinary, -5, 5);
        collide(scene);
        assertTrue("knocked out of reach", ordinary.posX - scene.player.posX >= 36);
        assertTrue(ordinary.visible);
        assertEquals(3, ordinary.sprite.actionIndex);
        // A second identical hit takes it from action 3 to 4; twelve more moves must then hide it.
        put(scene, ordinary, -5, 5);
        collide(scene);
        assertEquals(4, ordinary.sprite.actionIndex);
        for (int i = 0; i < 12; i++) {
            ordinary.autoMove();
        }
        assertFalse("beaten enemy gone", ordinary.visible);
    }

    @Test
    public void circleClosesAfterFullTurn() {
        MapScene scene = enter("map_1");
        ChaseAction circle = (ChaseAction) find(scene, ChaseAction.class, 1);
        int x = circle.posX, y = circle.posY;
        // The test treats the entry's state as the angle step per move, so 16 / step moves make
        // half a turn and twice that a full one. For example, step 4 gives 4 moves; a step that
        // does not divide 16 loses the remainder.
        int step = AssetLoader.entries[circle.actionIndex].state;
        for (int i = 0; i < 16 / step; i++) {
            circle.autoMove();
        }
        // Half a turn from angle 0 is one diameter to the left, at the same height.
        int radius = AssetLoader.entries[circle.actionIndex].level;
        // The bound is 1.5 times the radius, not the full diameter: with radius 20 the actor must
        // end more than 30 pixels left.
        assertTrue(x - circle.posX > radius * 3 / 2);
        assertEquals(y, circle.posY);
        for (int i = 0; i < 16 / step; i++) {
            circle.autoMove();
        }
        // After the second half turn the position must match exactly, so any drift in the circle's
        // integer arithmetic fails here.
        assertEquals(x, circle.posX);
        assertEquals(y, circle.posY);
    }

    @Test
    public void distanceBandsPickActionOrHide() {
        MapScene scene = enter("map_1");
        ChaseAction near = (ChaseAction) find(scene, ChaseAction.class, 3);
        // Distance bands: 35 pixels right gives action 1 and stays visible, 65 pixels below gives
        // action 4, and 100 pixels right hides the actor.
        scene.player.setPosition(near.posX + 35, near.posY);
        near.autoMove();
        assertEquals(1, near.sprite.actionIndex);
        assertTrue(near.visible);
        scene.player.setPosition(near.posX, near.posY + 65);
        near.autoMove();
        assertEquals(4, near.sprite.actionIndex);
        scene.player.setPosition(near.posX + 100, near.posY);
        near.autoMove();
        assertFalse(near.visible);
    }

    @Test
    public void chargeReleasedFallsOrFliesAlongSwing() {
        MapScene scene = enter("map_1");
        ChargeAction charge = (ChargeAction) find(scene, ChargeAction.class, -1);
        // With the player 200 pixels right in state 0 and the charge in state 1, one pass sets the
        // charge to state 2. Its next move drops it 1 pixel straight down.
        scene.player.setPosition(charge.posX + 200, charge.posY);
        scene.player.state = 0;
        charge.state = 1;
        collide(scene);
        assertEquals(2, charge.state);
        int x = charge.posX, y = charge.posY;
        charge.autoMove();
        assertEquals(x, charge.posX);
        assertEquals(y + 1, charge.posY);

        // With the player in state 12, a charge in state 2 instead moves 25 pixels along the
        // player's angle. SinCosTable values are divided by 1000 here, so a cosine of 1000 moves
        // it 25 right. Y is subtracted, so a positive sine moves it up.
        scene.player.state = 12;
        charge.setState(2);
        int angle = scene.player.getAngle();
        x = charge.posX;
        y = charge.posY;
        charge.autoMove();
        assertEquals(x + 25 * SinCosTable.cos(angle) / 1000, charge.posX);
        assertEquals(y - 25 * SinCosTable.sin(angle) / 1000, charge.posY);
    }

    @Test
    public void type7SwallowsThenLetsGo() {
        MapScene scene = enter("map_1");
        NpcActor npc = (NpcActor) find(scene, NpcActor.class, 7);
        put(scene, npc, 0, 0);
        collide(scene);
        assertEquals(1, npc.hitState);
        assertFalse(scene.player.visible);
        // The player stays hidden through holdTimes[2] - 1 moves after the collision and reappears
        // on the next. There hitState is back to 0 and the player is at least 36 pixels away.
        for (int i = 1; i < EnemyAiLoader.holdTimes[2]; i++) {
            npc.autoMove();
            assertFalse(scene.player.visible);
        }
        npc.autoMove();
        assertEquals(0, npc.hitState);
        assertTrue(scene.player.visible);
        assertTrue(Math.abs(scene.player.posX - npc.posX) >= 36);
    }

    @Test
    public void type8CapturesHiddenThenLetsGo() {
        MapScene scene = enter("map_1");
        NpcActor npc = (NpcActor) find(scene, NpcActor.class, 8);
        put(scene, npc, 0, 0);
        collide(scene);
        // Capture puts the player in state 8 at the enemy's x while the enemy itself is hidden.
        assertEquals(8, scene.player.state);
        assertFalse(npc.visible);
        assertEquals(npc.posX, scene.player.posX);
        // Runs holdTimes[3] + 1 moves, i from 0 through holdTimes[3], after which the enemy shows
        // again and the player has left state 8.
        for (int i = 0; i <= EnemyAiLoader.holdTimes[3]; i++) {
            npc.autoMove();
        }
        assertTrue(npc.visible);
        assertTrue(scene.player.state != 8);
        assertTrue(Math.abs(scene.player.posX - npc.posX) >= 36);
    }

    @Test
    public void lightBombPaidLiftsDarknessRefusedSaysPrice() {
        MapScene scene = enter("map_2");
        // The light bomb's price is read from row 3, and the player first gets one banana too few.
        int price = BananaPriceLoader.rows[3].count;
        SaveManager.coins[1] = price - 1;
        GameData.messageQueue.removeAllElements();
        // Key 13 is left pending, and the test relies on rendering to act on it. Short of bananas,
        // more than half the screen stays black and exactly one message is queued.
        GameData.selectedIndex = 13;
        int dark = count(draw(scene), 0);
        assertTrue("dark stage", dark > 320 * 240 / 2);
        assertEquals(1, GameData.messageQueue.size());
        // indexOf > 0 requires the price digits after the start of the message, not at position 0.
        assertTrue(((String) GameData.messageQueue.elementAt(0)).indexOf("" + price) > 0);

        SaveManager.coins[1] = price;
        // This draw, with exactly the price in coins, buys the light. The next, with the key
        // cleared, must show under half as many black pixels as before.
        draw(scene);
        GameData.selectedIndex = 0;
        assertTrue("light", count(draw(scene), 0) < dark / 2);
    }
}
