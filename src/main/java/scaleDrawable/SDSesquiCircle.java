/*
 * Draws a full circle outline plus an arc of a second concentric circle, with both radii rescaled
 * by setScale.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDSesquiCircle implements ScaleDrawable
{
	private double drad1,drad2;
	private int irad1,irad2, astart,alength;


	public SDSesquiCircle(double rad1, double rad2, int as, int al) {
		drad1=rad1;
		drad2=rad2;
		irad1=(int)(drad1*1.0);
		irad2=(int)(drad2*1.0);
		astart=as; alength=al;
	}

	/**
	 * Defaults to the upper half: the arc starts at 0 degrees and sweeps 180 degrees
	 * counterclockwise.
	 */
	public SDSesquiCircle(double rad1, double rad2) {
		this(rad1,rad2,0,180);
	}

	public void setScale(double scale) {
		irad1=(int)(drad1*scale);
		irad2=(int)(drad2*scale);
	}

	public void draw(Graphics offg, int x, int y) {
		offg.drawOval(x-irad1,y-irad1,2*irad1+1, 2*irad1+1);
		offg.drawArc(x-irad2,y-irad2,2*irad2+1,2*irad2+1,astart,alength);
	}
}
