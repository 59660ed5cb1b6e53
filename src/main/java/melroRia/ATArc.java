package melroRia;

import java.awt.Color;
import java.awt.Graphics;

public class ATArc implements MelroRia {
	private double rad, x, y, itheta, dtheta;
	private boolean fill;

	private int ix, iy, idiam, iit, idt;

	private Color color = null;

	private ColorRef colorRef = null;

	public ATArc(double radius, double xx, double yy, double theta,
			double dTheta, boolean filled) {

		rad = radius;
		x = xx;
		y = yy;
		fill = filled;
		itheta = theta;
		dtheta = dTheta;

		// The sweep is rounded once here; setTransform never scales or rotates it.
		idt = (int) (dtheta + 0.5);
		setTransform(1.0, 0.0, 0.0, 0.0, 1.0, 0.0);
	}

	public void setTransform(double xx, double xy, double xc, double yx,
			double yy, double yc) {

		// The square root of the determinant's size is the radius scale; a mirror makes it negative.
		double det = xx * yy - xy * yx;
		double sc = Math.sqrt(Math.abs(det));

		// Top-left of the bounding box: radius 5 at (10,10) under identity gives (5,5) and
		// diameter 10.
		ix = (int) (xx * x + xy * y + xc - sc * rad);
		iy = (int) (yx * x + yy * y + yc - sc * rad);
		idiam = (int) (2 * sc * rad + 0.5);
		// A mirror reverses the arc, so it starts where it ended, mirrored; then the rotation in
		// degrees is taken off, as screen y points down and turns AWT's angles the other way.
		double start = (det < 0) ? -itheta - dtheta : itheta;
		iit = (int) Math.floor(start + 0.5 - Math.toDegrees(Math.atan2(yx, xx)));
		
	}

	public void setColor(Color c) {

		color = c;
	}

	public void setColorRef(ColorRef cr) {

		colorRef = cr;
	}

	public void draw(Graphics offg, int x, int y) {

		if (colorRef != null && colorRef.color != null)
			offg.setColor(colorRef.color);
		else if (color != null)
			offg.setColor(color);
		// AWT arc angles are degrees, counterclockwise from 3 o'clock.
		if (fill) {
			offg.fillArc(x + ix, y + iy, idiam, idiam, iit, idt);
		} else {
			offg.drawArc(x + ix, y + iy, idiam, idiam, iit, idt);
		}
	}

	public void draw(Graphics offg) {

		if (colorRef != null && colorRef.color != null)
			offg.setColor(colorRef.color);
		else if (color != null)
			offg.setColor(color);
		if (fill) {
			offg.fillArc(ix, iy, idiam, idiam, iit, idt);
		} else {
			offg.drawArc(ix, iy, idiam, idiam, iit, idt);
		}
	}
}
