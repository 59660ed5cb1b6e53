/*
 * A shape that draws nothing and ignores scaling; its constructor is package-private.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDinvisible implements ScaleDrawable
{
	SDinvisible() {}

	public void setScale(double sc) { }

	public void draw(Graphics offg, int cx, int cy) { 
		// do nothing !
	}


}
