/*
 * Draws text from a glyph sheet: each character's index in the glyphs array picks a cell of the
 * sheet, and the clip is narrowed to one glyph cell so that only that cell of the whole sheet
 * shows. release drops the sheet, after which drawString takes the system-font path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
  private char[] glyphs;
  private Image sheet;
  private int glyphWidth;
  private int glyphHeight;

  public BitmapFont(char[] glyphs, int glyphWidth, int glyphHeight, Image sheet)
  {
    this.glyphs = glyphs;
    this.sheet = sheet;
    this.glyphWidth = glyphWidth;
    this.glyphHeight = glyphHeight;
  }

  public final void release() {
    this.glyphs = null;
    this.sheet = null;
  }

  public final void drawString(Graphics g, String text, int x, int y, int anchor, int alignment)
  {
    // Without a sheet the system font is used with the anchors combined. Text has no vertical
    // centre anchor, so a centred line is drawn from its top, half a line higher.
    if (this.sheet == null) {
      if (((anchor | alignment) & Graphics.VCENTER) != 0) {
        g.drawString(text, x, y - g.getFont().getHeight() / 2, (anchor | alignment) - Graphics.VCENTER | Graphics.TOP);
      } else {
        g.drawString(text, x, y, anchor | alignment);
      }
      return;
    }

    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    // Cells are laid out row by row, so glyph index k sits at column k % columns and row k /
    // columns. With 10 columns, index 13 is column 3, row 1.
    int columns = this.sheet.getWidth() / this.glyphWidth;
    char[] chars = text.toCharArray();
    int top = y;
    int shift = 0;
    // Only the exact values HCENTER (1) and RIGHT (8) move the start. For example, 5 glyphs of
    // width 6 centred shift x left by 15. Combined anchors such as HCENTER|TOP fall to the
    // default.
    switch (anchor) {
      case 1:
        x -= chars.length * this.glyphWidth / 2;
        break;
      case 8:
        x -= chars.length * this.glyphWidth;
        break;
      default:
        break;
    }
    // VCENTER (2) raises the line by half a glyph, and BOTTOM (32) or BASELINE (64) by a full
    // glyph. shift is also subtracted from the sheet position so the cell stays inside the moved
    // clip.
    switch (alignment) {
      case 2:
        shift = this.glyphHeight >> 1;
        top -= shift;
        break;
      case 32:
      case 64:
        shift = this.glyphHeight;
        top -= shift;
        break;
      default:
        break;
    }
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      boolean found = false;
      for (int k = 0; k < this.glyphs.length; k++) {
        if (this.glyphs[k] == c) {
          g.setClip(x + i * this.glyphWidth, top, this.glyphWidth, this.glyphHeight);
          // The sheet is offset left and up by the cell's position, so the chosen cell lands
          // exactly in the clipped glyph box.
          g.drawImage(this.sheet, x + i * this.glyphWidth - k % columns * this.glyphWidth, y - k / columns * this.glyphHeight - shift, 20);
          found = true;
          break;
        }
      }
      // character not on the sheet: draw it with the system font in red
      if (!found) {
        g.setClip(x + i * this.glyphWidth, top, this.glyphWidth, this.glyphHeight);
        g.setColor(0xFF0000);
        g.drawChar(c, x + i * this.glyphWidth, top, 20);
      }
    }
    // The caller's clip is restored after drawing the glyphs.
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
