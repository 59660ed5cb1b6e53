/*
 * Draws a circle outline with a centred horizontal bar whose half-length is barLength times the
 * radius.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDSmallBarCircle implements ScaleDrawable
{
	private double drad;
	private int irad;
	private double barLength;
	private int ibl;


	public SDSmallBarCircle(double rad,double bl) {
		drad=rad; barLength=bl;
		irad=(int)(drad*1.0);
		// For example, radius 10 and barLength 0.5 give a half-bar of 5.
		ibl=(int)(drad*1.0*barLength);
	}

	public void setScale(double scale) {
		irad=(int)(drad*scale);
		ibl=(int)(drad*scale*barLength);
	}

	public void draw(Graphics offg, int x, int y) {
		offg.drawOval(x-irad,y-irad,2*irad+1, 2*irad+1);
		offg.drawLine(x-ibl,y,x+ibl,y);
	}
}
