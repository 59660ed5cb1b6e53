/*
 * Draws a circle or a disc: setTransform maps the center and radius through a 2x3 affine transform
 * into a cached integer bounding square, and draw renders that square, either as it is or shifted
 * by an offset. The constructor applies the identity transform, so a shape can be drawn before any
 * other transform is set.
 */
package melroRia;

import java.awt.Color;
import java.awt.Graphics;

public class ATCircle implements MelroRia {
	private double rad, x, y;
	private boolean fill;

	private int ix, iy, idiam;

	private Color color = null;

	private ColorRef colorRef = null;

	public ATCircle(double radius, double xx, double yy, boolean filled) {

		rad = radius;
		x = xx;
		y = yy;
		fill = filled;
		setTransform(1.0, 0.0, 0.0, 0.0, 1.0, 0.0);
	}

	public void setTransform(double xx, double xy, double xc, double yx,
			double yy, double yc) {

		// Radius scale as in ATArc: the square root of the determinant's size.
		double sc = Math.sqrt(Math.abs(xx * yy - xy * yx));

		// The top-left corner is the mapped center minus the scaled radius; e.g. identity, center
		// (10,10) and radius 3 give (7,7) and diameter 6.
		ix = (int) (xx * x + xy * y + xc - sc * rad);
		iy = (int) (yx * x + yy * y + yc - sc * rad);
		idiam = (int) (2 * sc * rad + 0.5);
		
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
		if (fill) {
			offg.fillOval(x + ix, y + iy, idiam, idiam);
		} else {
			offg.drawOval(x + ix, y + iy, idiam, idiam);
		}
	}

	public void draw(Graphics offg) {

		if (colorRef != null && colorRef.color != null)
			offg.setColor(colorRef.color);
		else if (color != null)
			offg.setColor(color);
		if (fill) {
			offg.fillOval(ix, iy, idiam, idiam);
		} else {
			offg.drawOval(ix, iy, idiam, idiam);
		}
	}
}
