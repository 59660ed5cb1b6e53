package scaleDrawable;

import java.awt.Graphics;

public interface ScaleDrawable
{
	/**
	 * Size factor for later draw calls; 1.0 gives the constructor size.
	 */
	public void setScale(double sc);

	public void draw(Graphics offg, int cx, int cy); 
		// draw current dot on graphics, at position cx,cy
}
