package unnamed;

/** Small static lookup tables. */
public final class Tables {

	/**
	 * Each table has three entries, indexed 0 to 2.
	 */
	public static final int[] SPEEDS = {0, 300, 0};

	public static final int[] OFFSETS = {0, 0, -30};
}
