package unnamed;

/**
 * Sprite that slides in from the right to a fixed X and then runs its
 * animation states.
 *
 * State machine:
 *   0 – shown
 *   1 – waits for the sprite animation to finish, then goes to 0
 *   2 – no action
 *   3 – slide-in from the right to the target X
 *   4 – waits for the sprite animation to finish, then goes to 0 or 2
 */
public final class ScrollScene extends SpriteActor {

    public int    state   = 3;
    private int   offset  = 0;    // added to the frame index
    private int   limit   = 160;  // target X for the slide-in
    private boolean startsSelected = false; // if set, state 4 ends in state 0, else in state 2
    private int   delay   = 0;    // frame-count before animation starts
    private int   timer   = -1;   // elapsed delay counter

    /**
     * @param rowOffset vertical offset from the screen centre; the sprite's Y becomes this plus 120
     * @param index     frame offset, also decides the state after slide-in
     */
    public ScrollScene(int rowOffset, int index) {
        super("/U00", false);
        System.out.println("desY : " + rowOffset);
        offset    = index;
        // Only an offset of 0 makes state 4 end in state 0; any other offset ends in state 2.
        startsSelected = (index == 0);
        posY      = rowOffset + 120;
        posX      = 400;
        mover.velocityX = -100;
        mover.speed     = -5;
        visible    = false;
    }

    /** Called every tick. */
    public final void tick() {
        // No state advances until the counter climbs from -1 to the delay, so a delay of 0 still
        // costs one tick; with the delay at 5 that is six ticks of waiting.
        if (timer == delay) {
            switch (state) {
                case 0:
                    visible = true;
                    break;

                case 1:
                    // wait until animation finishes, then idle
                    if (sprite.isFinished()) state = 0;
                    break;

                case 3: // slide in
                    // The step is checked before moving so the sprite lands exactly on the limit
                    // instead of passing it. From x 400 at -100 per step it reaches 300, then 200,
                    // then snaps to 160.
                    if (posX + mover.velocityX <= limit) {
                        posX  = limit;
                        state = 4;
                    } else {
                        mover.update();
                    }
                    break;

                case 4: // animation after slide-in
                    if (sprite.isFinished()) state = (startsSelected ? 0 : 2);
                    break;
            }
        } else {
            timer++;
        }
        // The frame row is state times 7 plus the offset, so state 3 with offset 2 selects frame
        // 23. This runs even while waiting, so the frame always follows the state.
        sprite.play(state * 7 + offset, 1);
    }

    /** Re-show and restart the slide-in, delayed by `frameDelay` frames. */
    public final void reset(int frameDelay) {
        delay   = frameDelay;
        timer   = -1;
        posX    = 400;
        visible = true;
        state   = 3;
    }
}
