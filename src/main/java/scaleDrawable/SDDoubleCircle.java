/*
 * Draws two concentric circle outlines at the draw point, each scaled from its own stored radius.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDDoubleCircle implements ScaleDrawable
{
	private double drad1,drad2;
	private int irad1,irad2;


	public SDDoubleCircle(double rad1, double rad2) {
		drad1=rad1;
		drad2=rad2;
		irad1=(int)(drad1*1.0);
		irad2=(int)(drad2*1.0);
	}

	/**
	 * Each radius truncates to an int on its own.
	 */
	public void setScale(double scale) {
		irad1=(int)(drad1*scale);
		irad2=(int)(drad2*scale);
	}

	public void draw(Graphics offg, int x, int y) {
		offg.drawOval(x-irad1,y-irad1,2*irad1+1, 2*irad1+1);
		offg.drawOval(x-irad2,y-irad2,2*irad2+1, 2*irad2+1);
	}
}
