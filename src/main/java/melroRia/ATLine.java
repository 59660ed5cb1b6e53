/*
 * Draws a single line segment: setTransform maps both end points to cached integer pixels, and
 * draw uses them directly or shifted.
 */
package melroRia;

import java.awt.Color;
import java.awt.Graphics;

public class ATLine implements MelroRia {
	private double x1, y1, x2, y2;

	private int ix1, iy1, ix2, iy2;

	private Color color = null;

	private ColorRef colorRef = null;

	public ATLine(double xx1, double yy1, double xx2, double yy2) {

		x1 = xx1;
		y1 = yy1;
		x2 = xx2;
		y2 = yy2;
		setTransform(1.0, 0.0, 0.0, 0.0, 1.0, 0.0);
	}

	public void setTransform(double xx, double xy, double xc, double yx,
			double yy, double yc) {

		// Casting truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2; end points are not
		// rounded.
		ix1 = (int) (xx * x1 + xy * y1 + xc);
		iy1 = (int) (yx * x1 + yy * y1 + yc);
		ix2 = (int) (xx * x2 + xy * y2 + xc);
		iy2 = (int) (yx * x2 + yy * y2 + yc);
	}

	public void setColor(Color c) {

		color = c;
	}

	public void setColorRef(ColorRef cr) {

		colorRef = cr;
	}

	public void draw(Graphics offg, int x, int y) {

		// A ColorRef that holds a color takes precedence over the fixed color; with neither, the
		// current Graphics color is kept.
		if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
		else if (color != null) offg.setColor(color);
		offg.drawLine(ix1 + x, iy1 + y, ix2 + x, iy2 + y);
	}

	public void draw(Graphics offg) {

		if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
		else if (color != null) offg.setColor(color);
		offg.drawLine(ix1, iy1, ix2, iy2);
	}
}
