/*
 * Abstract base for named objects with an offset, which subclasses must update and draw relative
 * to camera coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Entity   
{
  public String name;
  public int offsetX;
  public int offsetY;

  public Entity(int offsetX, int offsetY)
  {
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  public abstract void update();

  public abstract void draw(Graphics g, int cameraX, int cameraY);
}
