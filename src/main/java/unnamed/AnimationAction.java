package unnamed;

/**
 * One action of an animation: its frames and how long each is shown (in ticks of 100).
 */
public final class AnimationAction {
    public AnimationFrame[] frames;
    /**
     * durations[i] is the time of frames[i]; both arrays are as long as the frame count.
     */
    public int[] durations;
}
