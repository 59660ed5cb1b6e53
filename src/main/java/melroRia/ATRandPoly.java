package melroRia;

import java.awt.Color;
import java.awt.Graphics;

//=============================================================================

// A polygon with randomly placed vertices inside a given rectangle.

public class ATRandPoly implements MelroRia {

//=============================================================================
// Internal state

  private double x1, y1, x2, y2; // the range in which the points go
  /**
   * Fixed at construction; true fills the polygon, false draws only its outline.
   */
  private boolean fill;          // are we filling or drawing
  private Color color = null;       // color for drawing and filling
  private ColorRef colorRef = null; // holder of a mutable color object
  private int npoints;         // number of vertices
  private double[] pdx;        // double x points of polygon before transform
  private double[] pdy;        // double y points of polygon before transform
  private int[] pix, piy;      // integer x,y points of polygon after transform
  private int[] pix2, piy2;    // integer x,y points of polygon after transform + offset

  private double xx, xy, xc,   // The elements of the affine transform
                 yx, yy, yc;   // that is currently in effect.

//*****************************************************************************
// Constructors and set-up functions

  // ATRandPoly constructor
  public ATRandPoly(int nn, double xx1, double yy1, double xx2, double yy2, boolean ff) {
    x1 = xx1;
    y1 = yy1;
    x2 = xx2;
    y2 = yy2;
    fill = ff;

    npoints = nn;

    // All six arrays share npoints; a negative nn throws here, and zero gives a polygon that draws
    // nothing.
    pdx = new double[npoints];
    pdy = new double[npoints];
    pix = new int[npoints];
    piy = new int[npoints];
    pix2 = new int[npoints];
    piy2 = new int[npoints];

    for (int i=0; i<npoints; i++) {
      pdx[i] = rand2(x1, x2);
      pdy[i] = rand2(y1, y2);
    }

    // Sets identity and fills pix/piy; until a transform is set, every vertex would map to 0,0.
    setTransform(1,0,0, 0,1,0);
  }

//////////////////////////////////////////////////////////////////////////////

  private double rand2(double a, double b) {
    // return random value between a and b whatever the order of a and b
    return (a + (b-a) * Math.random());
  }

//*****************************************************************************
// Choosing new random vertices

  public void chooseRandom() {
    for (int i=0; i<npoints; i++) {
      pdx[i] = rand2(x1, x2);
      pdy[i] = rand2(y1, y2);
    }
    // The integer points must be recomputed, or draw keeps showing the old vertices.
    computePI();
  }

//*****************************************************************************
// Functions to update int points after the transform changes or the
// double points change.

  private void computePI() {
    for(int i=0; i<npoints; i++) {
      // The cast truncates toward zero rather than rounding, e.g. 2.7 -> 2 and -2.7 -> -2.
      pix[i] = (int)(xx * pdx[i] + xy * pdy[i] + xc);
      piy[i] = (int)(yx * pdx[i] + yy * pdy[i] + yc);
    }
  }

//*****************************************************************************
// Transforms and Scales

  // 6 transform elements: this sets the complete affine transform at once
  public void setTransform(double xx2, double xy2, double xc2,
                           double yx2, double yy2, double yc2) {
    xx = xx2;
    xy = xy2;
    xc = xc2;
    yx = yx2;
    yy = yy2;
    yc = yc2;
    computePI();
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

  public void draw(Graphics offg, int x, int y) {
    // A ColorRef holding a non-null colour wins over color; with neither set, the Graphics keeps
    // its current colour.
    if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
    else if (color != null) offg.setColor(color);
    for (int i=0; i<npoints; i++) {
      // The offset is added in pixels after the transform, into reused arrays, so pix/piy stay
      // unchanged.
      pix2[i] = x + pix[i];
      piy2[i] = y + piy[i];
    }
    if (fill) offg.fillPolygon(pix2, piy2, npoints);
    else offg.drawPolygon(pix2, piy2, npoints);
  }

  public void draw(Graphics offg) {
    if (colorRef != null && colorRef.color != null) offg.setColor(colorRef.color);
    else if (color != null) offg.setColor(color);
    if (fill) offg.fillPolygon(pix, piy, npoints);
    else offg.drawPolygon(pix, piy, npoints);
  }

}
