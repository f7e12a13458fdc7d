package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped maps as the game enters them (MapScene.initialize -> TileMap.loadMap): a new game's
 * map_0, every level of WorldMapData and every map a stage trigger leads to, at that trigger's
 * entry point.
 */
public class MapsTest {

    @BeforeClass
    public static void boot() {
        Emu.init();
        new SaveManager();
        // The save and game data must be loaded before any map is entered.
        GameData.loadAll();
    }

    private static MapScene enter(String map) {
        MapScene scene = new MapScene(map);
        // Each map gets a fresh controller, so no state carries over between entries.
        scene.initialize(new GameController());
        return scene;
    }

    @Test
    public void newGameEntersTheTutorialAtItsStartRecord() {
        // Entry 0,0 makes the map start the player at its start record.
        GameData.entryTileX = 0;
        GameData.entryTileY = 0;
        TileMap stage = enter("map_0").stage;
        // 60 tiles of 16 pixels.
        assertEquals(60 * 16, stage.mapPixelWidth);
        assertEquals(240, stage.mapPixelHeight);
        assertEquals(80, stage.context.player.posX);
        assertEquals(176, stage.context.player.posY);
        int actors = 0;
        for (Actor a = stage.actors.head; a != null; a = a.next) {
            actors++;
        }
        // 9 item objects, the player, M01 and M02; the scripts' actors are the map objects
        assertEquals(12, actors);
        // the on-load script has run and unregistered itself; area and near stay
        assertEquals(2, stage.eventList.size());
        assertEquals("the guide", 2, stage.actors.findById(1).mode);
        assertEquals("the friend", 2, stage.actors.findById(2).mode);
        assertEquals(1, stage.triggers.length);
        assertEquals("map_1", stage.triggers[0].label);
        assertEquals(0, stage.stageNumber);
    }

    /** Each reached map is read to its end and the player lands on its floor, outside every door. */
    @Test
    public void everyReachableMapLoadsWholeAndThePlayerLandsOnFloor() {
        Vector todo = new Vector();
        Hashtable stages = new Hashtable();
        todo.addElement(new Object[] {"map_0", new int[2]});
        for (int i = 0; i < WorldMapLoader.tiles.length; i++) {
            todo.addElement(new Object[] {WorldMapLoader.tiles[i].label, new int[2]});
        }
        Vector seen = new Vector();
        while (!todo.isEmpty()) {
            Object[] next = (Object[]) todo.elementAt(0);
            todo.removeElementAt(0);
            // Entries are told apart by map name and entry X only.
            String key = next[0] + "@" + ((int[]) next[1])[0];
            if (seen.contains(key)) {
                continue;
            }
            seen.addElement(key);
            GameData.entryTileX = ((int[]) next[1])[0];
            GameData.entryTileY = ((int[]) next[1])[1];
            MapScene scene = enter((String) next[0]);
            TileMap stage = scene.stage;
            assertNotNull(next[0] + " read to its triggers", stage.triggers);
            // Two different map names must never share a stage number, since the number selects
            // the coin record.
            Object owner = stages.put(new Integer(stage.stageNumber), next[0]);
            assertTrue(next[0] + " has its own coin record", owner == null || owner.equals(next[0]));
            for (int i = 0; i < stage.triggers.length; i++) {
                StageInfo t = stage.triggers[i];
                todo.addElement(new Object[] {t.label, new int[] {t.entryTileX, t.entryTileY}});
            }
            Body player = scene.player;
            // Thirty autoMove steps let the player fall and settle on the floor.
            for (int i = 0; i < 30; i++) {
                player.autoMove();
            }
            assertEquals(next[0] + " standing", 0, player.state);
            // The tile just below the feet, at (posY + 1) / 16, must be floor (1).
            assertEquals(1, stage.collisionMap[(player.posY + 1) / 16][player.posX / 16]);
            assertFalse(next[0] + " not in a door", stage.hitTrigger(player.centerX, player.centerY));
        }
        // map_2 must be reached through some level or trigger.
        assertTrue(stages.contains("map_2"));
    }
}
