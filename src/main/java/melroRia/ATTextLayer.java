package melroRia;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Objects;
import java.util.Vector;

//=============================================================================

public class ATTextLayer implements MelroRia {

  /**
   * Keeps the untransformed anchor (tx,ty) and its cached pixel position (itx,ity).
   */
  private class TextThing {
    public String text;
    public double tx, ty;
    public int itx, ity;
    TextThing(String tt, double x, double y) {
      text = tt;
      tx = x;
      ty = y;
    }
  }; // end of class TextThing

//=============================================================================
// Internal state
  
  private Vector TTvec;
  private Color color= null;       // color for drawing and filling
  private ColorRef colorRef = null; // holder of a mutable color object
  private double xx, xy, xc, yx, yy, yc; // the current transform
  private Font font;
  private double targetAscent;  // the optimal ascent in appropriate units before transform
  private int actualAscent;     // actual ascent of the chosen font in pixels after transform
  private FontMetrics fontMetrics;
  /**
   * Font sizes are measured through this context, so og must be non-null before setTransform or
   * setFont runs.
   */
  private Graphics offg;        // copy of the graphics context we can use for font size measurements
  private String fontName = "SansSerif";
  private int fontStyle = Font.PLAIN;

//*****************************************************************************
// Constructors and set-up functions

  // ATTextLayer constructor: 
  public ATTextLayer(Graphics og, double ta)
  {
    offg = og;
    TTvec = new Vector();
    // TTvec must exist first because setTransform walks it; setTransform sizes the font for an
    // ascent of 0, and setFont(ta) then replaces it.
    setTransform(1,0,0, 0,1,0);
    setFont(ta);
    updateTextThings();
  }

  public ATTextLayer(Graphics og, double ta, String fn, int fs)
  {
    offg = og;
    TTvec = new Vector();
    fontName = fn;
    fontStyle = fs;
    setTransform(1,0,0, 0,1,0);
    setFont(ta);
    updateTextThings();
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
    setFont(targetAscent);
    updateTextThings();
  }

//*****************************************************************************

  public void setFont(double ta) {
    // first, compute current linear scale factor from original coords to pixels.
    targetAscent = ta;
    // sc is the square root of |det|, the mean linear scale; e.g. xx=2, yy=8 gives det 16, sc 4,
    // so target ascent 3 asks for 12 pixels.
    double sc = Math.sqrt(Math.abs(xx*yy - xy*yx));
    double tta = sc * targetAscent;
    int ps = 5; //point size
    int maxps = 36;
    // Picks the first size from 5 up whose ascent reaches tta; if none does, ps ends at 37 and
    // that size is used.
    while (ps <= maxps && offg.getFontMetrics(new Font(fontName, fontStyle, ps)).getAscent() < tta)
       ps++;
    font = new Font(fontName, fontStyle, ps);
    fontMetrics = offg.getFontMetrics(font);
    actualAscent = fontMetrics.getAscent();
    // A new font changes string widths and ascent, so cached positions are recomputed.
    updateTextThings();
  }

//*****************************************************************************

  private void updateTextThings()
  {
    int s = TTvec.size();
    for (int i=0 ; i<s ; i++) {
      updateTextThing((TextThing)TTvec.elementAt(i));
    }
  }

  private void updateTextThing(TextThing tt)
  {
    // Centres the text on the anchor; +0.5 rounds, e.g. anchor 100, width 40 -> 80.5 -> 80.
    tt.itx = (int)(xx*tt.tx + xy*tt.ty + xc - 0.5*fontMetrics.stringWidth(tt.text) + 0.5);
    // Moves the baseline half an ascent down so the text is vertically centred on the anchor; this
    // one truncates.
    tt.ity = (int)(yx*tt.tx + yy*tt.ty + yc + 0.5*actualAscent);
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
    if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
    else if (color != null) offg.setColor(color);
    offg.setFont(font);
    int size = TTvec.size();
    for (int i=0; i<size; i++) {
      TextThing tt = (TextThing)TTvec.elementAt(i);
      // The caller's offset is added only at draw time and never cached.
      offg.drawString(tt.text, tt.itx + cx, tt.ity + cy);
    }       
  }

  public void draw(Graphics offg) {
    if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
    else if (color != null) offg.setColor(color);
    offg.setFont(font);
    int size = TTvec.size();
    for (int i=0; i<size; i++) {
      TextThing tt = (TextThing)TTvec.elementAt(i);
      offg.drawString(tt.text, tt.itx, tt.ity);
    }       
  }

//*****************************************************************************
// Vector management

  public void add(String s, double x, double y)
  {
    TextThing tt = new TextThing(s, x, y);
    // Positions are otherwise recomputed only on a transform or font change, so a new item needs
    // its own now.
    updateTextThing(tt);
    TTvec.addElement(tt);
  }

  public void remove(String s,  double x, double y)
  {
    int size = TTvec.size();
    for (int i=0; i<size; i++)
      {
	TextThing tt = (TextThing)TTvec.elementAt(i);
	// Coordinates must match exactly as doubles; only the first match from the front is removed,
	// and null text matches null.
	if (tt.tx == x && tt.ty == y && Objects.equals(tt.text, s))
	  {
	    TTvec.removeElementAt(i);
	    return;
	  }
      }
  }

  public void remove(double x, double y)
  {
    // Scans from the back, so the most recently added item at that point is removed.
    for (int i=TTvec.size()-1; i>=0; i--)
      {
	TextThing tt = (TextThing)TTvec.elementAt(i);
	if (tt.tx == x && tt.ty == y)
	  {
	    TTvec.removeElementAt(i);
	    return;
	  }
      }
  }

  public void removeAll()
  {
    TTvec.removeAllElements();
  }

}
