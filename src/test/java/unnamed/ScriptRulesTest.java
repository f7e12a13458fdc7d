/*
 * Tests the script runner on the emulated platform with no game loop running. Most tests run a
 * small script through run, then step it frame by frame with runner.update, flow.update or key,
 * and check the shared state in GameData and CommandRunner.running. The controller and runner are
 * built once for every test, while clear resets the static game state before and after each one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The script runner's rules, on the emulated platform without a running game loop: the
 * test steps GameController.update itself, as the game loop does once per frame.
 */
public class ScriptRulesTest {
    /**
     * Key codes as handleKeyDown receives them; the lock and unlock scripts take the same numbers,
     * so -6 and -7 there are LSOFT and RSOFT.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LSOFT = -6, RSOFT = -7;
    private static GameController flow;
    private static CommandRunner runner;
    private ScriptState state;

    @BeforeClass
    public static void platform() {
        Emu.init();
        GameData.loadAll();
        flow = new GameController();
        flow.setCanvas(new GameCanvas(null));
        // Every callback of this screen does nothing, so stepping flow.update leaves only the
        // controller's own handling of scripts, speech and dialogs to observe.
        flow.setScreen(new GameListener() {
            public void initialize(GameController c) {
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
        });
        // The same runner is stored in the controller, so runner.update here and flow.update in a
        // test step the same scripts.
        runner = flow.scriptRunner = new CommandRunner(flow);
    }

    @Before
    @After
    public void clear() {
        CommandRunner.running.removeAllElements();
        GameData.lockedKeys.removeAllElements();
        GameData.speechOpen = GameData.dialogOpen = GameData.scrollOpen = false;
        GameData.resetSwitches();
    }

    private void run(String script) {
        state = new ScriptState(CommandRunner.parse(script), new Vector());
        state.localVars.addElement(new NamedValue("self", 7));
        CommandRunner.run(state);
    }

    private int var(String name) {
        NamedValue v = ScriptUtil.resolve(state, name);
        // An unset name reads 0 here, just as it does inside a script's if.
        return v == null ? 0 : v.getValue();
    }

    /**
     * The key is down for exactly one frame of update.
     */
    private static void key(int code) {
        flow.handleKeyDown(code);
        flow.update();
        flow.handleKeyUp(code);
    }

    @Test
    public void linesSplitIntoWordsAndOperandsResolve() {
        // Of the three lines only two remain, because the empty line is dropped; the double space
        // splits as one, and the \r does not end up in the last word.
        String[][] lines = CommandRunner.parse("say  1 B一 二\r\n\n:x\n");
        assertEquals(2, lines.length);
        assertArrayEquals(new String[] { "say", "1", "B一", "二" }, lines[0]);
        // Trace: a is 5, then 3; b copies 3; if b 3 jumps to :yes, skipping set c 1, so c becomes
        // self, 7; nobody reads 0, so the second if jumps to :zero and d becomes -1.
        run("set a 5\nadd a -2\nset b a\nif b 3 :yes\nset c 1\nend\n:yes\nset c self\nif nobody 0 :zero\nend\n:zero\nset d -1");
        assertEquals(3, var("a"));
        assertEquals(3, var("b"));
        assertEquals("the branch skips to its label; self is the actor's id", 7, var("c"));
        assertEquals("a name never set reads 0", -1, var("d"));
        assertEquals(0, CommandRunner.running.size());
        assertTrue(GameData.playerInControl);
    }

    @Test
    public void waitingResumesOnLaterFramesOnly() {
        // The script stops at wait 2: the first update leaves w at 0 and the second resumes it,
        // sets w to 1 and opens the speech.
        run("wait 2\nset w 1\nsay 0 B嗨\nset w 2");
        assertEquals(1, CommandRunner.running.size());
        assertFalse("a live script holds the player", GameData.playerInControl);
        assertTrue(GameData.keysIgnored);
        runner.update();
        assertEquals(0, var("w"));
        runner.update();
        assertEquals(1, var("w"));
        assertTrue(GameData.speechOpen);
        assertFalse("keys work while speech waits for them", GameData.keysIgnored);
        flow.update();
        assertEquals("no resume while the speech is open", 1, var("w"));
        key(FIRE);
        assertTrue("first fire shows the whole page", GameData.speechOpen);
        // The second fire closes the speech, and the script resumes only on the next flow.update.
        key(FIRE);
        assertFalse(GameData.speechOpen);
        flow.update();
        assertEquals(2, var("w"));
        assertTrue(GameData.playerInControl);
    }

    @Test
    public void keyCaptureAndNameExpansion() {
        run("set a 5\nkey\nsay 0 R值[input]，[a]");
        assertTrue(GameData.awaitingKey);
        flow.handleKeyDown(LEFT);
        flow.handleKeyUp(LEFT);
        // In these tests the switch for a key is at -code - 1, so LEFT -3 is at 2, LSOFT -6 at 5
        // and RSOFT -7 at 6.
        assertFalse("the captured key does nothing else", GameData.switches[2]);
        runner.update();
        assertFalse(GameData.awaitingKey);
        // [input] expands to the captured -3 and [a] to 5; the leading R is not shown and leaves
        // 0xFF0000 in itemIds[0].
        assertEquals("值-3，5", GameData.messages[0]);
        assertEquals(0xFF0000, GameData.itemIds[0]);
    }

    @Test
    public void choiceWrapsAndItsAnswerSteersTheScript() {
        run("ask B问 甲 乙 丙\nif choice 2 :c\nset r 1\nend\n:c\nset r 3");
        assertTrue(GameData.dialogOpen);
        assertArrayEquals(new String[] { "甲", "乙", "丙" }, GameData.choices);
        NamedValue choice = ScriptUtil.findGlobal("choice");
        assertEquals(0, choice.getValue());
        key(UP);
        assertEquals("up from the first answer wraps to the last", 2, choice.getValue());
        // Down from the last of the three answers wraps back to the first, 2 to 0.
        key(DOWN);
        assertEquals(0, choice.getValue());
        key(UP);
        key(FIRE);
        assertFalse(GameData.dialogOpen);
        flow.update();
        // UP then FIRE answers 2, so the resumed script takes the branch to :c and r becomes 3.
        assertEquals(3, var("r"));
    }

    @Test
    public void lockedKeysAreIgnoredUntilUnlocked() {
        run("lock -6 -7\nwait 1\nunlock -6");
        assertEquals(2, GameData.lockedKeys.size());
        runner.update();
        // The wait lets one update pass before unlock -6 runs, which leaves only -7 locked.
        assertEquals(1, GameData.lockedKeys.size());
        flow.handleKeyDown(RSOFT);
        assertFalse(GameData.switches[6]);
        flow.handleKeyDown(LSOFT);
        assertTrue(GameData.switches[5]);
        runner.execute(new EntryRemover());
        assertEquals("a new game frees every key", 0, GameData.lockedKeys.size());
    }

    @Test
    public void eachTriggerTypeFiresOnItsOwnCondition() {
        MapScene scene = new MapScene("map_1");
        scene.stage = new TileMap(scene);
        scene.stage.mapName = "map_1.map";
        scene.player = new Body(0, scene.stage);
        scene.stage.actors.add(scene.player);
        Actor npc = new Actor("M01", scene.stage);
        scene.stage.actors.add(npc);

        ScriptTrigger area = trigger(scene, 0, scene.player, 0, 0, 50, 50);
        scene.player.setPosition(60, 10);
        assertFalse(area.trigger(scene));
        scene.player.setPosition(10, 10);
        // Type 0 fires while the player is inside the rect: (60, 10) lies outside 0..50 and (10,
        // 10) lies inside.
        assertTrue(fired(area, scene));

        ScriptTrigger near = trigger(scene, 2, npc, 0, 0, 0, 0);
        // Type 2 measures from the player at (10, 10) to its actor: it fires at 30 px but not at
        // 40 px, and never while the actor is hidden.
        npc.setPosition(10, 50);
        assertFalse("40 px away", near.trigger(scene));
        npc.setPosition(10, 40);
        assertTrue("30 px away", fired(near, scene));
        npc.visible = false;
        assertFalse(near.trigger(scene));

        // The player's body zone spans x 0..20, y -30..10 at (10, 10).
        ScriptTrigger touch = trigger(scene, 4, scene.player, 15, 5, 30, 30);
        MapScene.defeatCount = 1;
        assertFalse("map_1 needs two type-6 defeats", touch.trigger(scene));
        MapScene.defeatCount = 2;
        assertTrue(fired(touch, scene));
        assertFalse(scene.stage.eventList.contains(touch));

        // Type 1 fires wherever the player stands, and it leaves the event list once it fires, as
        // touch does.
        ScriptTrigger load = trigger(scene, 1, scene.player, 0, 0, 0, 0);
        scene.player.setPosition(500, 500);
        load.trigger(scene);
        assertEquals(1, CommandRunner.running.size());
        assertFalse(scene.stage.eventList.contains(load));
    }

    private static ScriptTrigger trigger(MapScene scene, int type, Actor npc, int x, int y, int w, int h) {
        ScriptTrigger t = new ScriptTrigger(false, npc);
        t.script = "/m1_touch.txt";
        t.type = type;
        t.rect = new Rect(x, y, w, h);
        scene.stage.eventList.addElement(t);
        return t;
    }

    /** Fired: the shipped script runs and waits on its speech over the player. */
    private static boolean fired(ScriptTrigger t, MapScene scene) {
        boolean result = t.trigger(scene) && CommandRunner.running.size() == 1 && GameData.speechOpen;
        // The running script and the speech are cleared so the next trigger check in the same test
        // starts from no script.
        CommandRunner.running.removeAllElements();
        GameData.speechOpen = false;
        return result;
    }
}
