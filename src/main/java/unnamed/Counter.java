package unnamed;

/**
 * Simple mutable integer wrapper.
 */
public final class Counter {

	// ── Fields ────────────────────────────────────────────────────────────────
	public int count;
}
