package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One map tile drawn with a draw transform, or as a black square when no image is set.
 */
public final class AlphaImage
{
  protected Image image;
  private byte transform;

  public AlphaImage() {}

  public AlphaImage(Image image, int id)
  {
    this.image = image;
  }

  public final void draw(Graphics g, int x, int y)  
  {
    if (this.image != null) {
      // Only the top-left tileSize square of the image is drawn.
      Gfx.drawImageRegion(g, this.image, x, y, 0, 0, TileMap.tileSize, TileMap.tileSize, this.transform);
    }
    else {
      g.setColor(0);
      g.fillRect(x, y, TileMap.tileSize, TileMap.tileSize);
    }
  }

  public final void setTransform(byte transform) {
    this.transform = transform;
  }
}
