package unnamed;

/**
 * Movement helper of a sprite: each {@link #update()} moves the owner by one step made of its
 * velocity (gravity is added to velocityY first), its per-step speed and its drift
 * (driftX across, driftY down).
 */
public class Animator {
    public Sprite owner;
    public int velocityX;
    public int velocityY;
    /** Added to velocityY on every step. */
    public int gravity;
    public int speed;
    /** Per-step move; kept while moveFlag is set, otherwise used for one step only. */
    public int speedX;
    public int speedY;
    public int moveFlag;
    /** Circle state kept for the owner (SinCosTable index). */
    public int angle;
    public boolean angleSet;
    /** Drift per step: driftX pixels across and driftY pixels down. */
    public int driftY;
    public int driftX;
    /** Actor this one hangs on or moves with. */
    public Actor controller;

    public Animator(Sprite owner) {
        this.owner = owner;
    }

    public void update() {
        updateVelocity();
        // updateVelocity has already run, so this step's move includes this step's gravity.
        owner.posX += velocityX + speedX + driftX;
        owner.posY += velocityY + speedY + driftY;
        if (moveFlag == 0) {
            speedX = 0;
            speedY = 0;
        }
    }

    public void updateVelocity() {
        velocityY += gravity;
    }

    public void applyFriction() {
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * One step of the given size in a direction coded as Actor.directionToDest: 0 left, 1 right,
     * 2 up, 3 down.
     */
    public void setFrame(int direction, int step) {
        // Any other direction leaves both speeds at 0.
        speedX = direction == 0 ? -step : (direction == 1 ? step : 0);
        speedY = direction == 2 ? -step : (direction == 3 ? step : 0);
    }

    /**
     * One step of at most the given size straight toward (x, y).
     */
    public void moveTo(int x, int y, int step) {
        int dx = x - owner.posX;
        int dy = y - owner.posY;
        // The squares are summed as long: a difference of 50000 pixels squared would overflow an
        // int.
        int distance = (int) GameUtil.isqrt((long) dx * dx + (long) dy * dy);
        if (distance > step) {
            // Scaled so the direction is kept: dx 30, dy 40, distance 50 and step 10 give 6 and 8.
            // Integer division rounds toward zero, so the step may come out shorter.
            dx = dx * step / distance;
            dy = dy * step / distance;
        }
        speedX = dx;
        speedY = dy;
    }

    /** Stops every motion. */
    public void stop() {
        applyFriction();
        gravity = 0;
        speedX = 0;
        speedY = 0;
        moveFlag = 0;
    }
}
