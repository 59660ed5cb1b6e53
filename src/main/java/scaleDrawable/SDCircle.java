/*
 * Draws an outlined or filled circle centred on the draw point, with its radius rescaled by
 * setScale.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDCircle implements ScaleDrawable
{
	private double drad;
	private int irad;
	private boolean fill;

	public SDCircle(double rad, boolean f) {
		drad=rad;
		irad=(int)(drad*1.0);
		fill=f;
	}

	public void setScale(double scale) {
		irad=(int)(drad*scale);
	}

	public void draw(Graphics offg, int x, int y) {
		// A box of side 2r+1 keeps x,y at the centre.
		if(fill) offg.fillOval(x-irad,y-irad,2*irad+1, 2*irad+1);
		else     offg.drawOval(x-irad,y-irad,2*irad+1, 2*irad+1);
	}
}
