/*
 * SpriteActor with three public int fields; the constructor ignores its boolean argument and
 * always passes false up.
 */
package unnamed;

public final class TimedEntry extends SpriteActor {
    public int duration;
    public int priority;
    public int loops;
	public TimedEntry(String name, boolean b) {
		super(name, false);
	}

}
