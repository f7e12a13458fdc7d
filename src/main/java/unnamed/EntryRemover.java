package unnamed;

/**
 * Removes the values named by the current script entry's operands
 * (from index 1 on) from {@link GameData#lockedKeys}.
 */
public final class EntryRemover {

	/**
	 * Removes each resolved operand value from {@link GameData#lockedKeys}.
	 *
	 * @param state current script state
	 */
	public static void removeEntries(ScriptState state) {
		int totalCount = state.lines[state.currentLine].length;

		// Operand 0 is skipped; values are removed starting from index 1.
		for (int i = 1; i < totalCount; i++) {
			int key = state.resolveOperand(i);
			// Each key is boxed so the vector removal matches by equals. Only the first matching
			// element is removed per operand.
			Integer wrapper = new Integer(key);
			GameData.lockedKeys.removeElement(wrapper);
		}
	}
}
