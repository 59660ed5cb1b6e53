/*
 * Groups shapes into one drawable that draws its children in insertion order. setTransform does
 * nothing here, so each child keeps whatever transform it was given itself.
 */
package melroRia;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

public class ATCompound implements MelroRia {
	/**
	 * Child shapes in drawing order; remove drops only the first element equal to its argument.
	 */
	private Vector ATvec;

	private Color color = null;

	private ColorRef colorRef = null;

	public ATCompound() {

		ATvec = new Vector();
	}

	public void setTransform(double xx, double xy, double xc, double yx,
			double yy, double yc) {

	}

	public void setColor(Color c) {

		color = c;
	}

	public void setColorRef(ColorRef cr) {

		colorRef = cr;
	}

	/**
	 * cx and cy go unchanged to every child, so the whole group moves together by that offset.
	 */
	public void draw(Graphics offg, int cx, int cy) {

		// The group color is set first and again before each child; a child with its own color or
		// ColorRef overrides it for itself only.
		if (colorRef != null && colorRef.color != null)
			offg.setColor(colorRef.color);
		else if (color != null)
			offg.setColor(color);
		// The group color is saved here so each child starts from it, even if the child before it
		// changed the Graphics color.
		Color c = offg.getColor();
		int s = ATvec.size();

		for (int i = 0; i < s; ++i) {
			offg.setColor(c);
			((MelroRia) ATvec.elementAt(i)).draw(offg, cx, cy);
		}
	}

	public void draw(Graphics offg) {

		if (colorRef != null && colorRef.color != null)
			offg.setColor(colorRef.color);
		else if (color != null)
			offg.setColor(color);
		Color c = offg.getColor();
		int s = ATvec.size();

		for (int i = 0; i < s; ++i) {
			offg.setColor(c);
			((MelroRia) ATvec.elementAt(i)).draw(offg);
		}
	}

	public void add(MelroRia x) {

		ATvec.addElement(x);
	}

	public void remove(MelroRia x) {

		ATvec.removeElement(x);
	}
	
	public void removeAll() {
		
		ATvec.removeAllElements();
	}
}
