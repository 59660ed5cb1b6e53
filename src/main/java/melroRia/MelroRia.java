/*
 * Shared contract for the drawable shapes: set a transform and a color or ColorRef, then draw,
 * optionally offset.
 */
package melroRia;

import java.awt.Color;
import java.awt.Graphics;

public interface MelroRia {

	public void setTransform(double xx, double xy, double xc, double yx,
			double yy, double yc);

	public void setColor(Color c);

	public void setColorRef(ColorRef cr);

	public void draw(Graphics offg);

	public void draw(Graphics offg, int cx, int cy);
}
