/*
 * Groups shapes so that one setScale or draw call reaches every member in insertion order, all
 * drawn at the same centre.
 */
package scaleDrawable;

import java.awt.Graphics;
import java.util.Vector;

public class SDCompound implements ScaleDrawable 
{
	/**
	 * Holds only ScaleDrawable members, since add takes no other type.
	 */
	private Vector SDvec;
	
	public SDCompound() { 
		SDvec=new Vector();
	}

	public void setScale(double sc) {
		int s=SDvec.size();
		for(int i=0;i<s;i++) {
			((ScaleDrawable)SDvec.elementAt(i)).setScale(sc);
		}
	}

	public void draw(Graphics offg, int cx, int cy) {
		int s=SDvec.size();
		for(int i=0;i<s;i++) {
			((ScaleDrawable)SDvec.elementAt(i)).draw(offg,cx,cy);
		}
	}

	public void add(ScaleDrawable x) { SDvec.addElement(x); }
	public void remove(ScaleDrawable x) { SDvec.removeElement(x); }
}
