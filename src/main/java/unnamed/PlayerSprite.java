package unnamed;

/**
 * Player-specific extension of {@link ActorBehaviour}.
 *
 * Adds per-character physics properties (jump speed, acceleration, hitbox size)
 * selected with {@link #setMode(int)}.
 */
public final class PlayerSprite extends ActorBehaviour {

	public boolean active    = true;

	/** Facing used by updateVelocity(): 1 = right, anything else = left. */
	public int     direction = 0;

	// ── Per-character physics constants (set by setMode) ─────────────────────
	public int radius;
	public int stepSize;
	public int bounceSpeed;
	public int jumpSpeed;
	public int baseSpeed;
	private int acceleration;   // used in updateVelocity()
	private int maxVelocity;
	public int spriteWidth;
	public int spriteHeight;
	public int hitboxOffset;

	public int restSpeed;

	public int owner1;
	public int maxSpeed;
	public int accel;
	public int turnSpeed;
	public int turnDelay;

	public boolean idle = true;

	/** Set by setController for a ChaseAction in mode 4; makes the next applyFriction() decay velocity. */
	private boolean pendingStop = false;
		/** Reference to the owning Body. */
	public Body owner;
	private int friction;

	public PlayerSprite(Body owner) {
		super(owner);
		this.owner = owner;
		// The speed fields are copied from the base speed after setMode(1), so they hold 2 at
		// creation. Later setMode calls do not update them.
		setMode(1);
		restSpeed  = baseSpeed;
		turnSpeed  = baseSpeed;
		turnDelay  = baseSpeed;
	}

	// ── Character-specific physics setup ─────────────────────────────────────

	/**
	 * Configures player physics and hitbox sizes for a character.
	 *
	 * @param mode 1 or 2; any other value changes nothing
	 */
	public final void setMode(int mode) {
		switch (mode) {
			case 1:
				radius       = 10;
				stepSize     = 1;
				bounceSpeed  = -13;
				jumpSpeed    = -30;
				baseSpeed    = 2;
				acceleration = 3;
				maxVelocity  = 5;
				spriteWidth  = 15;
				spriteHeight = 40;
				hitboxOffset = 8;
				friction = 1;
				break;
			case 2:
				radius       = 12;
				stepSize     = 1;
				bounceSpeed  = -18;
				jumpSpeed    = -45;
				baseSpeed    = 2;
				acceleration = 5;
				maxVelocity  = 8;
				spriteWidth  = 22;
				spriteHeight = 60;
				hitboxOffset = 6;
				friction = 1;
				break;
			default:
				break;
		}
	}

	// ── Movement helpers ──────────────────────────────────────────────────────

	/**
	 * After a stop request, reduces both velocities by {@code friction} once;
	 * otherwise sets them to zero. Always clears {@code idle}.
	 */
	public void applyFriction() {
		// With a friction of 1, a velocity of 5 falls to 4 and -1 falls to 0. A velocity already
		// between -friction and friction goes straight to 0.
		if (pendingStop) {
			if (velocityX > 0) {
				velocityX = (velocityX < friction) ? 0 : velocityX - friction;
			} else {
				velocityX = (velocityX > -friction) ? 0 : velocityX + friction;
			}
			if (velocityY > 0) {
				velocityY = (velocityY < friction) ? 0 : velocityY - friction;
			} else {
				velocityY = (velocityY > -friction) ? 0 : velocityY + friction;
			}
			idle        = false;
			// The stop request is consumed here, so only one call decays the velocities; the next
			// call without a new request zeroes them.
			pendingStop = false;
		} else {
			velocityX = 0;
			velocityY = 0;
			idle      = false;
		}
	}

	/**
	 * Sets the horizontal velocity from {@code direction}, clamping to
	 * {@code maxVelocity}.
	 */
	public void updateVelocity() {
		// The velocity is set to the full acceleration in one step. The clamp matters only if
		// acceleration ever exceeds maxVelocity, which the values in setMode never do.
		velocityX = (direction == 1) ? acceleration : -acceleration;
		if (GameUtil.abs(velocityX) > maxVelocity) {
			velocityX = (velocityX > 0) ? maxVelocity : -maxVelocity;
		}
	}

	/**
	 * Wires a controller Actor (e.g. {@link ChaseAction}) to this body.
	 * A ChaseAction in mode 4 makes the next {@link #applyFriction()} decay
	 * velocity instead of zeroing it.
	 */
	public final void setController(Actor controller) {
		this.controller = controller;
		if (controller instanceof ChaseAction) {
			ChaseAction chase = (ChaseAction) controller;
			// Only a controller assigned here arms the decay; changing the controller's mode
			// afterwards has no effect.
			if (chase.moveMode == 4) pendingStop = true;
		}
	}
}
