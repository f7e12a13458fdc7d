package unnamed;

/**
 * Weather of a stage: drifting images that wrap round the screen. The stage is the
 * MapBackSprite row's value; stages without weather get no layers.
 */
public final class BackgroundLayers {
    /** Image name, count and drift speed index (0 slow, 1 fast) of each stage's weather. */
    private static final String[] names = { null, null, "W00", "W01" };
    /**
     * Indexed by stage like names; all three arrays must keep the same length.
     */
    private static final int[] counts = { 0, 0, 12, 8 };
    private static final int[] speeds = { 0, 0, 1, 0 };

    public ResourceSprite[] layers;

    public BackgroundLayers(int stage, TileMap world) {
        // A stage outside the tables gets no layers instead of an index error.
        int count = stage >= 0 && stage < names.length ? counts[stage] : 0;
        this.layers = new ResourceSprite[count];
        // Scattered over the current view; WrappingActor keeps them inside it.
        for (int i = 0; i < count; i++) {
            this.layers[i] = new WrappingActor(names[stage], world.cameraX + GameUtil.randomBelow(320),
                    world.cameraY + GameUtil.randomBelow(240), world, speeds[stage]);
        }
    }
}
