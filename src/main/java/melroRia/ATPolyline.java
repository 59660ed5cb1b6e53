/*
 * Draws an open chain of connected segments through n vertices. Like ATPolygon, it copies the
 * points and caches their transformed integer pixels in setTransform, but it has no fill mode.
 */
package melroRia;

import java.awt.Color;
import java.awt.Graphics;

public class ATPolyline implements MelroRia {
	private int npts;

	private double[] x, y;

	private int[] xs, ys, xt, yt;

	private Color color = null;

	private ColorRef colorRef = null;

	/**
	 * xxa and yya must each hold at least n values; with n of zero the arrays are empty.
	 */
	public ATPolyline(int n, double[] xxa, double[] yya) {

		npts = n;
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

	public void draw(Graphics offg) {

		if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
		else if (color != null) offg.setColor(color);
		offg.drawPolyline(xs, ys, npts);
	}

	public void draw(Graphics offg, int cx, int cy) {

		if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
		else if (color != null) offg.setColor(color);
		// The offset copy goes into xt and yt, so xs and ys stay as the plain transform result for
		// later calls.
		for (int i = 0; i < npts; ++i) {
			xt[i] = cx + xs[i];
			yt[i] = cy + ys[i];
		}
		offg.drawPolyline(xt, yt, npts);
	}
}
