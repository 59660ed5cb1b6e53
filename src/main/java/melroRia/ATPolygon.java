/*
 * Draws an outlined or filled polygon: the constructor copies the first n given vertices,
 * setTransform maps them to cached integer pixels, and draw renders those pixels, optionally
 * shifted.
 */
package melroRia;

import java.awt.Color;
import java.awt.Graphics;

public class ATPolygon implements MelroRia {
	private int npts;

	private double[] x, y;

	/**
	 * xs and ys hold the transformed vertices; xt and yt are scratch arrays that the offset draw
	 * reuses, so it allocates nothing per call.
	 */
	private int[] xs, ys, xt, yt;

	private boolean fill;

	private Color color = null;

	private ColorRef colorRef = null;

	public ATPolygon(int n, double[] xxa, double[] yya, boolean filled) {

		npts = n;
		fill = filled;
		x = new double[npts];
		y = new double[npts];
		xs = new int[npts];
		ys = new int[npts];
		xt = new int[npts];
		yt = new int[npts];
		for (int i = 0; i < npts; ++i) {
			x[i] = xxa[i];
			y[i] = yya[i];
		}
		setTransform(1.0, 0.0, 0.0, 0.0, 1.0, 0.0);
	}

	public void setTransform(double xx, double xy, double xc, double yx,
			double yy, double yc) {

		for (int i = 0; i < npts; ++i) {
			xs[i] = (int) (xx * x[i] + xy * y[i] + xc);
			ys[i] = (int) (yx * x[i] + yy * y[i] + yc);
		}
	}

	public void setColor(Color c) {

		color = c;
	}

	public void setColorRef(ColorRef cr) {

		colorRef = cr;
	}

	/**
	 * Changes only the mode for later draws; the cached vertices stay valid.
	 */
	public void setFill(boolean filled) {

		fill = filled;
	}

	public void draw(Graphics offg) {

		if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
		else if (color != null) offg.setColor(color);
		if (fill) {
			offg.fillPolygon(xs, ys, npts);
		} else {
			offg.drawPolygon(xs, ys, npts);
		}
	}

	public void draw(Graphics offg, int cx, int cy) {

		if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
		else if (color != null) offg.setColor(color);
		// The offset is added to each vertex in the scratch arrays, e.g. vertex (5,5) drawn at
		// offset (100,40) lands at (105,45).
		for (int i = 0; i < npts; ++i) {
			xt[i] = cx + xs[i];
			yt[i] = cy + ys[i];
		}
		if (fill) {
			offg.fillPolygon(xt, yt, npts);
		} else {
			offg.drawPolygon(xt, yt, npts);
		}
	}
}
