/*
 * Sprite whose image is loaded by name from the resource root when it is built, with an Animator
 * attached and a stage reference. It draws the image centred on its position minus the camera,
 * skips drawing while hidden, and drops the image on release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceSprite extends Sprite
{
  private Image image;
  public Animator controller;
  public TileMap stage;

  public ResourceSprite(String name, int x, int y, TileMap stage)
  {
    System.out.println(new StringBuffer().append("src == ").append(name).toString());
    this.image = GameUtil.loadImage("/" + name);
    this.controller = new Animator(this);
    this.posX = x;
    this.posY = y;
    this.stage = stage;
  }

  public void update()
  {
  }

  public final void release()
  {
    this.image = null;
  }

  public final void draw(Graphics g, int cameraX, int cameraY)
  {
    // The image is centred on the position.
    if (!this.visible) return; g.drawImage(this.image, this.posX - cameraX, this.posY - cameraY, Graphics.HCENTER | Graphics.VCENTER); }
}
