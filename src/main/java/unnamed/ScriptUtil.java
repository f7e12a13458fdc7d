/*
 * Script helpers. Variable lookup checks the global cache, then the state's global list, then its
 * local list. Text preparation replaces [name] with variable values, strips colour-code characters
 * into parallel colour and position arrays, and wraps the rest into GameData messages. Other
 * helpers queue popups and register event triggers on a map.
 */
package unnamed;

public final class ScriptUtil
{
	public static NamedValue findGlobal(String name)
	{
		return (NamedValue)GameData.cache.get(name);
	}

	protected static NamedValue findInScope(ScriptState cs, String name)
	{
		// The cache is checked first, so its entries override same-named scope variables, and the
		// first match in each list wins.
		NamedValue nai = findGlobal(name);
		if (nai != null) {
			return nai;
		}
		for (int i = 0; i < cs.globalVars.size(); i++) {
			if (((NamedValue)cs.globalVars.elementAt(i)).name.equals(name)) {
				return (NamedValue)cs.globalVars.elementAt(i);
			}
		}
		for (int i = 0; i < cs.localVars.size(); i++) {
			if (((NamedValue)cs.localVars.elementAt(i)).name.equals(name)) {
				return (NamedValue)cs.localVars.elementAt(i);
			}
		}
		return null;
	}

	public static NamedValue resolve(ScriptState cs, String varName)
	{
		NamedValue nai = findInScope(cs, varName);
		if (nai != null) {
			return nai;
		}

		return null;
	}

	public static void parseText(ScriptState state, String str, int width)
	{
		str = expandBrackets(state, str);

		// The first pass only counts colour codes to size both arrays. The second pass fills them
		// and builds the text without the codes.
		int count = 0;
		int[] itemIds = null;
		int[] itemCounts = null;
		int asciiV;
		for (int i = 0; i < str.length(); i++)
		{
			char letter = str.charAt(i);
			if ((asciiV = ColorCodes.indexOfCode(letter)) != -1) {
				count++;
			}
		}
		itemIds = new int[count];
		itemCounts = new int[count];
		int ii = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			char letter = str.charAt(i);
			if ((asciiV = ColorCodes.indexOfCode(letter)) != -1)
			{
				itemIds[ii] = ColorCodes.colors[asciiV];
				// i - ii is the code's index in the stripped text. A code at index 2 with none
				// before records 2, and a second code at index 5 records 4.
				itemCounts[ii] = (i - ii);
				ii++;
			}
			else
			{
				sb.append(letter);
			}
		}
		str = sb.toString();

		GameData.itemIds = itemIds;
		GameData.itemCounts = itemCounts;
		GameData.messages = GameUtil.wrapText(GameData.smallFont, str, width);
	}

	/**
	 * For example, "Hi [n]!" with n holding 5 gives "Hi 5!". Text between a ] and the next [ is
	 * appended when that [ is met, and the tail after the last ] at the end. Every bracketed name
	 * must resolve, since its value is used directly.
	 */
	public static String expandBrackets(ScriptState state, String line)
	{
		if (line.indexOf('[') == -1) {
			return line;
		}
		int index1 = 0;
		int index2 = 0;
		StringBuffer sb = new StringBuffer();
		index1 = line.indexOf('[');
		sb.append(line.substring(0, index1));
		for (int i = index1 + 1; i < line.length(); i++)
		{
			if (line.charAt(i) == ']')
			{
				index2 = i;
				NamedValue nai = findInScope(state, line.substring(index1 + 1, index2));
				sb.append(nai.getValue());
			}
			if (line.charAt(i) == '[')
			{
				index1 = i;
				sb.append(line.substring(index2 + 1, index1));
			}
		}
		sb.append(line.substring(line.lastIndexOf(']') + 1));

		return sb.toString();
	}

	public static void enqueue(String text, boolean visible)
	{
		GameData.popupQueue.addElement(new TimedPopup(text, visible));
	}

	public static void addEvent(TileMap map, int x, int y, int width, int height, int type, boolean flag, String script, int actorId, boolean once)
	{
		// The trigger targets the actor found by id, and the script is registered before the
		// trigger is queued.
		Actor npc = map.actors.findById(actorId);
		CommandRunner.register(script, npc, once);
		ScriptTrigger trigger = new ScriptTrigger(flag, npc);
		trigger.script = script;
		trigger.rect = new Rect(x, y, width, height);
		trigger.once = once;
		trigger.type = type;
		map.eventList.addElement(trigger);
	}
}
