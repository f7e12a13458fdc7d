package unnamed;

/**
 * Drifting actor that wraps around the borders of the screen.
 */
public final class WrappingActor extends ResourceSprite {

    /**
     * Index into frameSpeeds, so only 0 or 1 are valid; any other value throws when setFrame runs.
     */
    private int speedIndex;
    private static final int frameSpeeds[] = { 2, 4 };

    public WrappingActor(String path, int x, int y, TileMap stage, int speedIndex) {
        super(path, x, y, stage);
        this.speedIndex = speedIndex;
        setFrame(this.speedIndex);
    }

    public final void update() {
        // Offsets 240 and 320 are the viewport size; leaving the bottom re-enters at the top edge
        // and leaving the top re-enters at the bottom edge.
        if (this.posY - this.stage.cameraY > 240) {
            this.posY = this.stage.cameraY;
            this.posX = this.stage.cameraX + GameUtil.randomBelow(320); // Wrap to random X within viewport.
            setFrame(this.speedIndex);
        } else if (this.posY - this.stage.cameraY < 0) {
            this.posY = this.stage.cameraY + 240;
            this.posX = this.stage.cameraX + GameUtil.randomBelow(320);
            setFrame(this.speedIndex);
        }

        // Past the map's right edge the actor restarts at world X 0, even if the camera is
        // elsewhere.
        if (this.posX > this.stage.mapPixelWidth) {
            this.posX = 0;
        }

        if (this.posX > this.stage.cameraX + 320 || this.posX < this.stage.cameraX) { // Outside viewport:
            this.visible = false;
        } else {
            this.visible = true;
        }

        this.controller.update();
    }

    private void setFrame(int index) {

        // The drift down is twice the drift across, e.g. index 1 gives 4 across and 8 down.
        this.controller.driftY = frameSpeeds[index] * 2;
        this.controller.driftX = frameSpeeds[index];
    }
}
