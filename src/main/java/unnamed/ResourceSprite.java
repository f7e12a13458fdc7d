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
    // Names are resource paths relative to the jar root, so a leading "/" is added.
    this.image = GameUtil.loadImage(new StringBuffer().append("/").append(name).toString());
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

  public final void draw(Graphics g, int road, int roadWidth)
  {
    // Anchor 3 centres the image on the position.
    if (!this.visible) return; g.drawImage(this.image, this.posX - road, this.posY - roadWidth, 3); }
}
