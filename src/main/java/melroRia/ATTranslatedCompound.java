package melroRia;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

//=============================================================================

public class ATTranslatedCompound implements MelroRia {

  /**
   * Each child is drawn at its own cached pixel offset; the compound's transform moves that
   * offset, not the child's shape.
   */
  private class TranslatedShape {
    public MelroRia shape;
    public double tx, ty;
    public int itx, ity;
    TranslatedShape(MelroRia s, double x, double y, int ix, int iy) {
      shape = s;
      tx = x;
      ty = y;
      itx = ix;
      ity = iy;
    }
  }; // end of class TranslatedShape

//=============================================================================
// Internal state
  
  private Vector ATvec;
  private Color color= null;       // color for drawing and filling
  private ColorRef colorRef = null; // holder of a mutable color object
  private double xx, xy, xc, yx, yy, yc; // the current transform

//*****************************************************************************
// Constructors and set-up functions

  // ATTranslatedCompound constructor: 
  public ATTranslatedCompound()
  {
    ATvec = new Vector();
    // ATvec must exist before setTransform, which walks it.
    setTransform(1,0,0, 0,1,0);
  }

//*****************************************************************************
// Functions to set up according to current coordinate system

  // 6 transform elements: this sets the complete affine transform at once
  public void setTransform(double xx2, double xy2, double xc2, double yx2, double yy2, double yc2) 
  {
    xx = xx2;
    xy = xy2;
    xc = xc2;
    yx = yx2;
    yy = yy2;
    yc = yc2;
    int s = ATvec.size();
    for (int i=0 ; i<s ; i++) {
      TranslatedShape ts = (TranslatedShape)ATvec.elementAt(i);
      // Truncates toward zero, unlike the +0.5 rounding in ATTextLayer.
      ts.itx = (int)(xx*ts.tx + xy*ts.ty + xc);
      ts.ity = (int)(yx*ts.tx + yy*ts.ty + yc);
    }
  }

//*****************************************************************************
// Appearance Setting Functions

  public void setColor(Color c) {
    color = c;      // okay as long as color is immutable;
  }

  public void setColorRef(ColorRef cr) {
    colorRef = cr;
  }

//*****************************************************************************
// Drawing Functions

  public void draw(Graphics offg, int cx, int cy) {
    // Sets the colour before each child draws; a child that sets its own colour overrides it for
    // itself only.
    if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
    else if (color != null) offg.setColor(color);
    Color c = offg.getColor();
    int size = ATvec.size();
    for (int i=0; i<size; i++) {
      TranslatedShape ts = (TranslatedShape)ATvec.elementAt(i);
      offg.setColor(c);
      ts.shape.draw(offg, ts.itx + cx, ts.ity + cy);
    }       
  }

  public void draw(Graphics offg) {
    if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
    else if (color != null) offg.setColor(color);
    Color c = offg.getColor();
    int size = ATvec.size();
    for (int i=0; i<size; i++) {
      TranslatedShape ts = (TranslatedShape)ATvec.elementAt(i);
      offg.setColor(c);
      ts.shape.draw(offg, ts.itx, ts.ity);
    }       
  }
  
//*****************************************************************************
// Vector management

  public void add(MelroRia s, double x, double y)
  {
    // Same formula as setTransform, so a newly added child lines up with existing ones.
    TranslatedShape ts = new TranslatedShape(s, x, y, 
                               (int)(xx*x + xy*y + xc),
                               (int)(yx*x + yy*y + yc));
    ATvec.addElement(ts);
  }

  public void remove(MelroRia s,  double x, double y)
  {
    int size = ATvec.size();
    for (int i=0; i<size; i++)
      {
	TranslatedShape ts = (TranslatedShape)ATvec.elementAt(i);
	// The shape is matched by identity and the coordinates by exact double equality; only the
	// first match is removed.
	if (ts.tx == x && ts.ty == y && ts.shape == s)
	  {
	    ATvec.removeElementAt(i);
	    return;
	  }
      }
  }

  public void remove(double x, double y)
  {
    // Scans from the back, so the most recently added child at that point is removed.
    for (int i=ATvec.size()-1; i>=0; i--)
      {
	TranslatedShape ts = (TranslatedShape)ATvec.elementAt(i);
	if (ts.tx == x && ts.ty == y)
	  {
	    ATvec.removeElementAt(i);
	    return;
	  }
      }
  }

  public void removeAll()
  {
    ATvec.removeAllElements();
  }

}
