package melroRia;

//=============================================================================

public class AffineTransform {

//=============================================================================
// Internal state

  // elements of the transfomation
  protected double xx = 1.0, xy = 0.0, xc = 0.0, 
                   yx = 0.0, yy = 1.0, yc = 0.0;
  // elements of the inverse of the transdformation
  protected double xxi, xyi, xci, 
                   yxi, yyi, yci;
  // inverse of the determinant of xx*yy-xy*yx
  protected double detInv;

  // has the inverse been computed yet?
  protected boolean invOK = false;

//*****************************************************************************
// Constructors and set-up functions

  // AffineTransform constructor: no initial transform
  public AffineTransform() 
  {
  }

  // AffineTransform constructor: initial transform given
  public AffineTransform(double xx2, double xy2, double xc2,
                         double yx2, double yy2, double yc2) 
  {
    // The constructor does not call transChanged, so the subclass hook never fires here.
    xx = xx2;
    xy = xy2;
    xc = xc2;
    yx = yx2;
    yy = yy2;
    yc = yc2;
    invOK = false;
  }

//*****************************************************************************
// Managing the transform

  // abandon what was before and reset transform
  public void setTransform(double xx2, double xy2, double xc2,
                           double yx2, double yy2, double yc2) 
  {
    xx = xx2;
    xy = xy2;
    xc = xc2;
    yx = yx2;
    yy = yy2;
    yc = yc2;
    // Clearing invOK makes the inverse recompute on its next use.
    invOK = false;
    transChanged(); 
  }

  // abandon what was before and reset transform
  public void setTransform(AffineTransform t2) 
  {
    // Copies values only; later changes to t2 are not followed.
    xx = t2.xx;
    xy = t2.xy;
    xc = t2.xc;
    yx = t2.yx;
    yy = t2.yy;
    yc = t2.yc;
    invOK = false;
    transChanged(); 
  }

  // function to be called when the transform is updated
  protected void transChanged() {
  }

//*****************************************************************************
// Updating the transform

  // new transform is applied before the current one
  public void rightMult(double xx2, double xy2, double xc2,
                        double yx2, double yy2, double yc2) 
  {
    // Each assignment below overwrites a field that later lines still need, so the old values are
    // saved first.
    double sxx = xx, sxy = xy, sxc = xc, 
           syx = yx, syy = yy, syc = yc;
    // t2 is applied first, then the old transform; e.g. old translate 5 with t2 scale 2 gives
    // xx=2, xc=5, so x=1 -> 7.
    xx = sxx * xx2 + sxy * yx2;
    xy = sxx * xy2 + sxy * yy2;
    xc = sxx * xc2 + sxy * yc2 + sxc;
    yx = syx * xx2 + syy * yx2;
    yy = syx * xy2 + syy * yy2;
    yc = syx * xc2 + syy * yc2 + syc;
    invOK = false;
    transChanged(); 
  }

  public void rightMult(AffineTransform t2) 
  {
    double sxx = xx, sxy = xy, sxc = xc, 
           syx = yx, syy = yy, syc = yc;
    xx = sxx * t2.xx + sxy * t2.yx;
    xy = sxx * t2.xy + sxy * t2.yy;
    xc = sxx * t2.xc + sxy * t2.yc + sxc;
    yx = syx * t2.xx + syy * t2.yx;
    yy = syx * t2.xy + syy * t2.yy;
    yc = syx * t2.xc + syy * t2.yc + syc;
    invOK = false;
    transChanged(); 
  }

  // like rightMult, but return the value rather than updating the transform
  public AffineTransform returnRightMult(double xx2, double xy2, double xc2,
                                         double yx2, double yy2, double yc2) 
  {
    // Builds a new object; this transform is unchanged and transChanged is not called.
    return new AffineTransform(xx * xx2 + xy * yx2, xx * xy2 + xy * yy2, xx * xc2 + xy * yc2 + xc,
                               yx * xx2 + yy * yx2, yx * xy2 + yy * yy2, yx * xc2 + yy * yc2 + yc);
  }

  // like rightMult, but return the value rather than updating the transform
  public AffineTransform returnRightMult(AffineTransform t2) 
  {
    return new AffineTransform(xx * t2.xx + xy * t2.yx, xx * t2.xy + xy * t2.yy, xx * t2.xc + xy * t2.yc + xc,
                               yx * t2.xx + yy * t2.yx, yx * t2.xy + yy * t2.yy, yx * t2.xc + yy * t2.yc + yc);
  }

  // Multiply more recent transformations on the left
  //   (as opposed to rightMult)
  public void leftMult(double xx2, double xy2, double xc2,
                       double yx2, double yy2, double yc2) 
  {
    double sxx = xx, sxy = xy, sxc = xc, 
           syx = yx, syy = yy, syc = yc;
    // The new transform is applied after the old one; e.g. old translate 5 then scale 2 gives
    // xx=2, xc=10, so x=1 -> 12.
    xx = xx2 * sxx + xy2 * syx;
    xy = xx2 * sxy + xy2 * syy;
    xc = xx2 * sxc + xy2 * syc + xc2;
    yx = yx2 * sxx + yy2 * syx;
    yy = yx2 * sxy + yy2 * syy;
    yc = yx2 * sxc + yy2 * syc + yc2;
    invOK = false;
    transChanged(); 
  }

  public void leftMult(AffineTransform t2) 
  {
    double sxx = xx, sxy = xy, sxc = xc, 
           syx = yx, syy = yy, syc = yc;
    xx = t2.xx * sxx + t2.xy * syx;
    xy = t2.xx * sxy + t2.xy * syy;
    xc = t2.xx * sxc + t2.xy * syc + t2.xc;
    yx = t2.yx * sxx + t2.yy * syx;
    yy = t2.yx * sxy + t2.yy * syy;
    yc = t2.yx * sxc + t2.yy * syc + t2.yc;
    invOK = false;
    transChanged(); 
  }

//*****************************************************************************
// Use of transform

  // compute the inverse transform from the present transform
  protected void computeInverse() {
    // A zero determinant makes detInv infinite and the inverse infinite or NaN; double division
    // throws no exception.
    detInv = 1 / (xx*yy - xy*yx);
    xxi =  yy * detInv;
    xyi = -xy * detInv;
    // The inverse translation is minus the inverse matrix applied to (xc,yc).
    xci = (xy*yc - yy*xc) * detInv;
    yxi = -yx * detInv;
    yyi =  xx * detInv;
    yci = (yx*xc - xx*yc) * detInv;
    invOK = true;
  }

  public double tranX(double x, double y) { // transform
    return(xx*x + xy*y + xc);
  }

  public double tranY(double x, double y) { // transform
    return(yx*x + yy*y + yc);
  }

  public double invTranX(double x, double y) { // inverse transform
    // The inverse is computed once and reused until the next change clears invOK.
    if (!invOK) computeInverse();
    return(xxi*x + xyi*y + xci);
  }

  public double invTranY(double x, double y) { // inverse transform
    if (!invOK) computeInverse();
    return(yxi*x + yyi*y + yci);
  }

}
