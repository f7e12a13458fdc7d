/*
 * Plays an animation at a world position. Once the animation stops, it frees it and removes itself
 * from GameData.effects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect extends Entity {
	
  public AnimationPlayer sprite;	
  public int startFrame;
  private int loops;
  public int frame;

  public Effect(AnimationPlayer animation, int x, int y, int startFrame, int loops) {
    super(x,y);
    this.sprite = animation;
    frame = startFrame;
    this.startFrame = startFrame;
    this.loops = loops;
    animation.play( startFrame, loops );
  }

  /**
   * Drawn relative to the camera. Removal happens on the first draw after the animation has ended.
   */
  public final void draw(Graphics g, int cameraX, int cameraY) {
	  
	sprite.play( frame, loops );
    if ( !sprite.isStopped() ) {
      sprite.render( g, offsetX - cameraX, offsetY - cameraY );
    } 
    else {
      update();
      GameData.effects.removeElement(this);
    }
  }

  /**
   * Frees the animation and leaves sprite null.
   */
  public final void update() {
    sprite.release();
    sprite = null;
  }
}
