/*
 * Draws the shape picked by parray[ind] from SDarray, reading both arrays at draw time.
 */
package scaleDrawable;

import java.awt.Graphics;

public class SDRedir implements ScaleDrawable
{
	private ScaleDrawable[] SDarray;
	private int[] parray;
	private int ind;

	public SDRedir(ScaleDrawable[] sda, int[] pa, int i) 
		{ SDarray=sda; parray=pa; ind=i;}

	/**
	 * Scaling is left to the target shapes.
	 */
	public void setScale(double sc) { }

	public void draw(Graphics offg, int cx, int cy) {
		SDarray[parray[ind]].draw(offg, cx,cy);
	} 

	public int index() { return ind; }
}
