/*
 * Sprite that draws its whole image at its position minus the camera, applying its stored
 * transform, skips drawing while hidden, and drops the image on release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends Sprite
{
  public String name;
  public Image image;
  public byte transform;
  public final void draw(Graphics g, int cameraX, int cameraY)
  {
  if (!this.visible) return; Gfx.drawImageRegion(g, this.image, this.posX - cameraX, this.posY - cameraY, 0, 0, this.image.getWidth(), this.image.getHeight(), this.transform); }

  public final void release()
  {
    this.image = null;
  }
}
