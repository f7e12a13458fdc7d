/*
 * Plays one action of an animation file at the sprite's position and hides itself once that
 * animation stops. Each draw asks the player for the action again, checks whether it has stopped,
 * then renders it anchored at the horizontal centre and the foot line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Sprite {

    public AnimationPlayer sprite;
    public int action;
    private int speed;

    /**
     * Leaves the player null, so loadSprite must be called before draw, which uses the player
     * without a null check.
     */
    public AnimatedSprite() {
        this.speed = -1;
    }

    public AnimatedSprite(String path, int action, int speed) {
        this.speed = speed;
        loadSprite(path, action);
    }

    public final void loadSprite(String path, int action) {
        this.action = action;

        this.sprite = new AnimationPlayer("/" + path);
        this.sprite.play(action, this.speed);
    }

    public final void draw(Graphics graphics, int cameraX, int cameraY) {
        if (this.visible) {
            this.sprite.play(this.action, this.speed);

            // After a stop the player is released and visibility cleared, so later draws return at
            // the visibility test and never touch the null player.
            if (this.sprite.isStopped()) {
                release();
                this.visible = false;
                return;
            }

            this.sprite.render(graphics, getPosX() - cameraX, getBottom() - cameraY);
        }
    }

    public final int getBottom() {
        // For example, posY 10, height 20 and footHeight 4 give a bottom of 34.
        return this.posY + this.height + this.footHeight;
    }

    public final int getPosX() {
        // For example, posX 100 and width 30 give 100 + (30 >> 1) = 115.
        return this.posX + (this.width >> 1);
    }

    public final void release() {
        if (this.sprite != null) {
            this.sprite.release();
            this.sprite = null;
        }
    }
}
