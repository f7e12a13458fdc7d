package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor Sprite
 */
public class SpriteActor extends Sprite {

    /**
     * The Animator is given this sprite, so the sprite must exist before the mover is built.
     */
    public SpriteActor(String spritePath, boolean delayLoad) {
        this.sprite = new AnimationPlayer(spritePath, delayLoad);
        this.mover = new Animator(this);
    }

    public final void release() {
        // Throws if called twice, since sprite is null after the first call; the other methods
        // check for null.
        this.sprite.release();
        this.sprite = null;
    }

    /**
     * Draw the sprite in the current action at the specified position.
     * @param graphics
     * @param x X
     * @param y Y
     */
    public final void draw(Graphics graphics, int x, int y) {
        // Unlike update, draw does not check for null, so drawing after release throws.
        if (this.visible) {
            this.sprite.render(graphics, x, y);
        }
    }

    /**
     * Draw the sprite adjusted to the world's position.
     * @param graphics
     * @param cameraX
     * @param cameraY
     */
    public final void drawRelative(Graphics graphics, int cameraX, int cameraY) {
        if (this.visible) {
            this.sprite.render(graphics, this.posX - cameraX, this.posY - cameraY); // Draw the sprite at the specified position.
        }
    }

    /**
     * Reset after setting both values so playback restarts with the new action and loop count.
     */
    public final void setFrameOffset(int actionIndex, int loops) {
        if (this.sprite != null) {
            this.sprite.actionIndex = actionIndex;
            this.sprite.loops = loops;
            this.sprite.reset();
        }
    }

    public final void update() {
        if ((this.sprite != null) && this.visible) {
            this.sprite.advance();
        }
    }

    public final void play(int action, int loops) {
        if ((this.sprite != null) && (this.visible)) {
            this.sprite.playFrames(action, loops, 0);
        }
    }

    public Animator mover;
    public AnimationPlayer sprite = null;
}
