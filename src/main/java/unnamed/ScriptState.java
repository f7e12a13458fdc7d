package unnamed;

import java.util.Vector;

/**
 * One running script: its lines split into words, the line being run and its variables.
 */
public final class ScriptState {

    /**
     * Words of each line; word 0 is the command.
     */
    public String[][] lines;

    /**
     * Index of the line being run; lines.length once the script has ended.
     */
    public int currentLine;

    /**
     * Variables shared by every script of the runner (set and add create them here).
     */
    public Vector globalVars;

    /**
     * Variables of this script only: "self" is the id of the actor it runs for.
     */
    public Vector localVars = new Vector();

    /**
     * Frames still to wait before the next line; -1 waits for a key press.
     */
    int wait;

    /**
     * The map scene whose stage and actors the script works on.
     */
    MapScene scene;

    /**
     * localVars starts empty; wait is 0 and scene stays null until set.
     */
    public ScriptState(String[][] lines, Vector globalVars) {
        this.lines = lines;
        this.globalVars = globalVars;
    }

    /**
     * Word i of the current line as a number, or, when it is not one, the value of the variable of
     * that name; a name never set reads 0.
     */
    public final int resolveOperand(int i) {
        // An empty word throws at charAt(0).
        String word = lines[currentLine][i];
        // A lone "-" keeps start at 0 and fails the digit test, so it is looked up as a name.
        int start = word.charAt(0) == '-' && word.length() > 1 ? 1 : 0;
        boolean number = true;
        for (int j = start; j < word.length(); j++) {
            if (word.charAt(j) < '0' || word.charAt(j) > '9') {
                number = false;
            }
        }
        // Digits beyond the int range still pass the test, and parseInt then throws
        // NumberFormatException.
        if (number) {
            return Integer.parseInt(word);
        }
        NamedValue value = ScriptUtil.resolve(this, word);
        return value == null ? 0 : value.getValue();
    }
}
