/*
 * Static drawing helpers over the MIDP Graphics class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gfx {
	public static void drawText(Graphics g, String text, int x, int y, int alignment){
		g.drawString( text, x, y, alignment );
	}
	
	/**
	 * Fills the whole box in the border colour, then an area inset by 2 pixels on each side in the
	 * ground colour. This leaves a 2-pixel border with corner arcs of 5.
	 */
	public static void drawRoundBox(Graphics g, int x, int y, int width, int height, int colorBorder, int colorGround ){
	    g.setColor( colorBorder );
	    g.fillRoundRect( x, y, width, height, 5, 5 );
	    g.setColor( colorGround );
	    g.fillRoundRect( x+2, y+2, width-4, height-4, 5,5 );
	}
	
	/**
	 * Draws the width-by-height region from the image's top-left corner, transformed and anchored
	 * top-left at x,y. Exceptions, such as a region larger than the image, are caught, so nothing
	 * is drawn in that case.
	 */
	public static void drawImageRegion(Graphics g, Image image, int x, int y, int anchor, int direction , int width, int height, int transformation){
		try{
			g.drawRegion(image, 0, 0, width, height, transformation, x, y, Graphics.TOP | Graphics.LEFT );
		}catch ( Exception e ) { }
	}
	
}
