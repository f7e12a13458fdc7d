package unnamed;

/**
 * Movement helper of a sprite: each {@link #update()} moves the owner by one step made of its
 * velocity (stepCount is added to velocityY first, as gravity), its per-step speed and its drift
 * (rate across, delay down).
 */
public class Animator {
    public Sprite owner;
    public int velocityX;
    public int velocityY;
    /** Added to velocityY on every step. */
    public int stepCount;
    public int speed;
    /** Per-step move; kept while moveFlag is set, otherwise used for one step only. */
    public int speedX;
    public int speedY;
    public int moveFlag;
    /** Circle state kept for the owner (SinCosTable index). */
    public int angle;
    public boolean angleSet;
    /** Drift per step: rate pixels across and delay pixels down. */
    public int delay;
    public int rate;
    /** Actor this one hangs on or moves with. */
    public Actor controller;

    public Animator(Sprite owner) {
        this.owner = owner;
    }

    public void update() {
        updateVelocity();
        owner.posX += velocityX + speedX + rate;
        owner.posY += velocityY + speedY + delay;
        if (moveFlag == 0) {
            speedX = 0;
            speedY = 0;
        }
    }

    public void updateVelocity() {
        velocityY += stepCount;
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
        speedX = direction == 0 ? -step : (direction == 1 ? step : 0);
        speedY = direction == 2 ? -step : (direction == 3 ? step : 0);
    }

    /**
     * One step of at most the given size straight toward (x, y).
     */
    public void moveTo(int x, int y, int step) {
        int dx = x - owner.posX;
        int dy = y - owner.posY;
        int distance = (int) GameUtil.isqrt((long) dx * dx + (long) dy * dy);
        if (distance > step) {
            dx = dx * step / distance;
            dy = dy * step / distance;
        }
        speedX = dx;
        speedY = dy;
    }

    /** Stops every motion. */
    public void start() {
        applyFriction();
        stepCount = 0;
        speedX = 0;
        speedY = 0;
        moveFlag = 0;
    }
}
