package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the map scripts: plain text resources, one command per line, words split by spaces, word 0
 * the command. A text is the rest of the line from its word on. A line whose word 0 starts with
 * ':' is a label that "if" can jump to. Each run stops at a command that has to wait and goes on
 * in a later update. While any script is live the player is held: no area, proximity or touch
 * trigger fires, the in-play menus stay shut (GameData.playerInControl off) and keys are ignored except
 * while an overlay waits for them (GameData.keysIgnored).
 * <p>
 * Commands (n: a number or a variable; id: an actor id, "self" being the script's own actor):
 * say id text, ask prompt answer..., scroll y x text, narrate name place text, close, popup text,
 * banner text, hint start loops, lock key..., unlock key..., camera id, camlock n, key,
 * move id x y, emote id n, anim id action next, map name, buy n, set name n, add name n,
 * if n n :label, wait n, end.
 */
public final class CommandRunner {

    /**
     * The live scripts, in the order they started; cleared when a map is released.
     */
    public static Vector running = new Vector();

    /**
     * Parsed scripts of the loaded map by resource name.
     */
    private static Hashtable scripts = new Hashtable();

    /**
     * Names of the once-only scripts that have run on the loaded map.
     */
    private static Vector ran = new Vector();

    /**
     * Variables shared by every script; a new runner (a new game) starts them empty.
     */
    private static Vector globals = new Vector();

    /**
     * The controller of the running game, for the scrolling-text overlay and the purchase screen.
     */
    private static GameController game;

    /**
     * A new game: the engine's named values (EventKeys.keys) start at 0 and no script variable is
     * set.
     */
    public CommandRunner(GameController game) {
        CommandRunner.game = game;
        // Only the variables start over; loaded scripts and the once-only list are cleared by
        // reset.
        globals = new Vector();
        for (int i = 0; i < EventKeys.keys.length; i++) {
            GameData.cache.put(EventKeys.keys[i], new NamedValue(EventKeys.keys[i], 0));
        }
    }

    /**
     * Loads and keeps the named script (a resource path) for the loaded map.
     */
    public static void register(String script, Actor npc, boolean once) {
        load(script);
    }

    /**
     * A new run of the named script for the given actor. A once-only script that has already run
     * on this map gives a run with no lines.
     */
    public static ScriptState create(String script, Actor npc, boolean once) {
        String[][] lines = load(script);
        if (once) {
            // ran is cleared by reset, so a once-only script runs once per map load.
            if (ran.contains(script)) {
                // A run with no lines ends in its first step and leaves running at once.
                lines = new String[0][];
            } else {
                ran.addElement(script);
            }
        }
        ScriptState state = new ScriptState(lines, globals);
        // "self" holds the actor's zOrder, or 0 without an actor.
        state.localVars.addElement(new NamedValue("self", npc == null ? 0 : npc.zOrder));
        state.scene = npc != null && npc.world != null ? npc.world.context : GameController.stage;
        return state;
    }

    /**
     * Runs the script until it has to wait; a script that waits stays in running.
     */
    public static void run(ScriptState state) {
        // Added before stepping so that a run ending in its first step can remove itself.
        running.addElement(state);
        step(state, false);
        // Called after the step, so control is taken only while the script is still waiting.
        hold();
    }

    /**
     * Called at the start of each loadMap: the new map registers its own scripts.
     */
    public static void reset() {
        scripts.clear();
        ran.removeAllElements();
    }

    /**
     * Resumes the waiting scripts; called each frame while no overlay is open. Stops early when a
     * script opens one.
     */
    public final void update() {
        // A copy: scripts that end or start during this pass do not upset the loop, and a script
        // started now waits for the next update.
        ScriptState[] live = new ScriptState[running.size()];
        running.copyInto(live);
        // An overlay opened by one script keeps the later ones waiting for a later update.
        for (int i = 0; i < live.length && !overlayOpen(); i++) {
            ScriptState state = live[i];
            // Skips a run removed earlier in this pass, as by a map change.
            if (!running.contains(state)) {
                continue;
            }
            if (state.wait == -1) {
                // Key capture: GameController stores each pressed key's mapped code in capturedKey.
                if (GameData.capturedKey == 0) {
                    continue;
                }
                ScriptUtil.findGlobal(EventKeys.keys[0]).setValue(GameData.capturedKey);
                GameData.awaitingKey = false;
                state.wait = 0;
            } else if (state.wait > 0 && --state.wait > 0) {
                continue;
            }
            step(state, true);
        }
        hold();
    }

    /**
     * Runs the given command on its own, outside any script, on a line that lists every locked
     * key: a new game starts with all keys free.
     */
    public final void execute(EntryRemover command) {
        // Word 0 is the command; words 1 on are every locked key, in the order they were locked.
        String[] line = new String[GameData.lockedKeys.size() + 1];
        line[0] = "unlock";
        for (int i = 1; i < line.length; i++) {
            line[i] = GameData.lockedKeys.elementAt(i - 1).toString();
        }
        EntryRemover.removeEntries(new ScriptState(new String[][] { line }, globals));
    }

    private static boolean overlayOpen() {
        // A queued popup counts as open even before it is shown.
        return GameData.speechOpen || GameData.dialogOpen || GameData.scrollOpen || GameData.popupQueue.size() > 0
                || (GameData.popupShown && GameData.popup.visible);
    }

    /**
     * The player is in control only while no script is live; keys are ignored while a live
     * script has no overlay waiting for them.
     */
    private static void hold() {
        GameData.playerInControl = running.size() == 0;
        GameData.keysIgnored = !GameData.playerInControl && !overlayOpen();
    }

    /**
     * The named script's lines, read once per map.
     */
    static String[][] load(String name) {
        // Kept until reset; a script that failed to load is kept as empty and is not read again.
        String[][] lines = (String[][]) scripts.get(name);
        if (lines == null) {
            try {
                DataInputStream in = GameUtil.openStream(name);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole file is read before decoding, so a multibyte UTF-8 character is never
                // split.
                for (int b = in.read(); b != -1; b = in.read()) {
                    out.write(b);
                }
                in.close();
                lines = parse(new String(out.toByteArray(), "UTF-8"));
            } catch (Exception e) {
                System.out.println("script error " + name);
                lines = new String[0][];
            }
            scripts.put(name, lines);
        }
        return lines;
    }

    /**
     * Splits a script into lines of words; blank lines are dropped.
     */
    static String[][] parse(String text) {
        Vector lines = new Vector();
        for (int start = 0; start < text.length();) {
            // Lines end at '\n'; trim drops a trailing '\r' and the indentation.
            int end = text.indexOf('\n', start);
            end = end < 0 ? text.length() : end;
            String line = text.substring(start, end).trim();
            Vector words = new Vector();
            for (int p = 0; p < line.length();) {
                int q = line.indexOf(' ', p);
                q = q < 0 ? line.length() : q;
                // Runs of spaces give no empty words: "say  1  hi" is three words. Only spaces
                // split words.
                if (q > p) {
                    words.addElement(line.substring(p, q));
                }
                p = q + 1;
            }
            if (words.size() > 0) {
                String[] w = new String[words.size()];
                words.copyInto(w);
                lines.addElement(w);
            }
            start = end + 1;
        }
        String[][] result = new String[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    /**
     * The words of the current line from word i on, joined by single spaces.
     */
    private static String text(ScriptState state, int i) {
        // Spaces inside a text come back single: "a   b" becomes "a b".
        String[] words = state.lines[state.currentLine];
        StringBuffer sb = new StringBuffer();
        for (; i < words.length; i++) {
            sb.append(words[i]);
            if (i < words.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    /**
     * Puts a text into GameData.messages for the typed overlays; like TextPanel, a text that does
     * not start with a colour code is given "D" so the first colour is at offset 0.
     */
    private static void showText(ScriptState state, String text, int width) {
        if (ColorCodes.indexOfCode(text.charAt(0)) == -1) {
            text = "D" + text;
        }
        ScriptUtil.parseText(state, text, width);
        // Typing restarts from the first character.
        GameController.charsShown = 0;
    }

    private static Actor actor(ScriptState state, int i) {
        return state.scene.stage.actors.findById(state.resolveOperand(i));
    }

    private static NamedValue variable(ScriptState state, String name) {
        NamedValue value = ScriptUtil.resolve(state, name);
        // An unknown name becomes a global set to 0, so a set or add in one script is seen by
        // every script.
        if (value == null) {
            value = new NamedValue(name, 0);
            state.globalVars.addElement(value);
        }
        return value;
    }

    /**
     * Runs lines from currentLine until a command has to wait or the script ends; a script that
     * has ended leaves commands on the step after its last wait. A map change is made only from
     * update, before the scene's own update, never from inside a trigger check.
     */
    static void step(ScriptState state, boolean resumed) {
        boolean wait = false;
        while (!wait && state.currentLine < state.lines.length) {
            String[] w = state.lines[state.currentLine];
            String c = w[0];
            int next = state.currentLine + 1;
            wait = true;
            // A label line matches no command and runs as a step that does nothing.
            if (c.equals("say")) {
                // Speech over an actor, typed; fire pages it and shuts it.
                GameData.speakerId = state.resolveOperand(1);
                showText(state, text(state, 2), 120);
                GameData.speechOpen = true;
            } else if (c.equals("ask")) {
                // A prompt and its answers; the answer's index is left in "choice".
                showText(state, w[1], 200);
                // The prompt is word 1 only; the answers are words 2 on, one word each.
                GameData.choices = new String[w.length - 2];
                System.arraycopy(w, 2, GameData.choices, 0, GameData.choices.length);
                // The answer value starts at 0 for each question.
                ScriptUtil.findGlobal(EventKeys.keys[2]).setValue(0);
                GameData.dialogOpen = true;
            } else if (c.equals("scroll")) {
                // Full-screen text from y upwards at x; R-soft skips it.
                GameData.scrollY = state.resolveOperand(1);
                GameData.scrollX = state.resolveOperand(2);
                // The text width is 320 less both margins: x 20 gives 280.
                ScriptUtil.parseText(state, text(state, 3), 320 - 2 * GameData.scrollX);
                game.overlaySprite = new AnimationPlayer("/U12");
                GameData.scrollOpen = true;
            } else if (c.equals("key")) {
                // Waits for a key press; its mapped code goes into "input".
                GameData.capturedKey = 0;
                GameData.awaitingKey = true;
                // -1 tells update to wait for a key instead of counting down.
                state.wait = -1;
            } else if (c.equals("wait")) {
                state.wait = state.resolveOperand(1);
            } else if (c.equals("map") && !resumed) {
                state.wait = 1;
                next = state.currentLine;
            } else {
                wait = false;
                if (c.equals("narrate")) {
                    // Narration box with a name and a place label; the script closes it.
                    GameData.narrationName = w[1];
                    GameData.narrationPlace = w[2];
                    showText(state, text(state, 3), 270);
                    GameData.narrationOpen = true;
                } else if (c.equals("close")) {
                    GameData.narrationOpen = false;
                } else if (c.equals("popup")) {
                    ScriptUtil.enqueue(ScriptUtil.expandBrackets(state, text(state, 1)), true);
                } else if (c.equals("banner")) {
                    GameData.addMessage(ScriptUtil.expandBrackets(state, text(state, 1)));
                } else if (c.equals("hint")) {
                    // Key hint around the player: start action (2, 4, 5, 6, 10, 11), loops.
                    Actor player = state.scene.player;
                    GameData.effects.addElement(new Effect(new AnimationPlayer("/U11"), player.posX, player.posY,
                            state.resolveOperand(1), state.resolveOperand(2)));
                } else if (c.equals("lock")) {
                    for (int i = 1; i < w.length; i++) {
                        GameData.lockedKeys.addElement(new Integer(state.resolveOperand(i)));
                    }
                } else if (c.equals("unlock")) {
                    EntryRemover.removeEntries(state);
                } else if (c.equals("camera")) {
                    // Centres the view once on the actor with this id.
                    GameData.cameraTargetId = state.resolveOperand(1);
                    state.scene.stage.needsCameraReset = true;
                } else if (c.equals("camlock")) {
                    // Non-zero keeps the view where it is.
                    GameData.cameraLock = state.resolveOperand(1);
                } else if (c.equals("move")) {
                    Actor actor = actor(state, 1);
                    actor.destX = state.resolveOperand(2);
                    actor.destY = state.resolveOperand(3);
                    // The script does not wait for the move to finish.
                    actor.moving = true;
                } else if (c.equals("emote")) {
                    Actor actor = actor(state, 1);
                    actor.bubbleAction = state.resolveOperand(2);
                    actor.showBubble = true;
                } else if (c.equals("anim")) {
                    // Plays an action once, then loops the second one.
                    Actor actor = actor(state, 1);
                    actor.sprite.play(state.resolveOperand(2), 1);
                    actor.nextAction = state.resolveOperand(3);
                    actor.playingOnce = true;
                } else if (c.equals("map")) {
                    // "map name x y": entered at tile x, y, as a stage trigger's entry point.
                    GameData.entryTileX = state.resolveOperand(2);
                    GameData.entryTileY = state.resolveOperand(3);
                    // The old map's release drops this script with the rest.
                    running.removeElement(state);
                    state.currentLine = state.lines.length;
                    state.scene.changeMap(w[1]);
                    return;
                } else if (c.equals("buy")) {
                    game.openLevel(state.resolveOperand(1));
                } else if (c.equals("set")) {
                    variable(state, w[1]).setValue(state.resolveOperand(2));
                } else if (c.equals("add")) {
                    NamedValue value = variable(state, w[1]);
                    value.setValue(value.getValue() + state.resolveOperand(2));
                } else if (c.equals("if")) {
                    // Jumps to the label in word 3 when words 1 and 2 have the same value.
                    if (state.resolveOperand(1) == state.resolveOperand(2)) {
                        // With no matching label the script goes on at the next line; with
                        // several, the last one wins.
                        for (int i = 0; i < state.lines.length; i++) {
                            if (state.lines[i][0].equals(w[3])) {
                                next = i;
                            }
                        }
                    }
                } else if (c.equals("end")) {
                    next = state.lines.length;
                }
            }
            state.currentLine = next;
        }
        // wait is false here only when the lines have run out.
        if (!wait) {
            running.removeElement(state);
        }
    }
}
