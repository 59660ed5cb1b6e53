/*
 * Outlines a circle centred on the draw point, with a horizontal line across its full diameter.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDBarCircle implements ScaleDrawable
{
	private double drad;
	private int irad;


	public SDBarCircle(double rad) {
		drad=rad;
		irad=(int)(drad*1.0);
	}

	public void setScale(double scale) {
		// The int cast truncates, so radius 2.7 becomes 2.
		irad=(int)(drad*scale);
	}

	public void draw(Graphics offg, int x, int y) {
		offg.drawOval(x-irad,y-irad,2*irad+1, 2*irad+1);
		offg.drawLine(x-irad,y,x+irad,y);
	}
}
