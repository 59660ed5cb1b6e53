/*
 * Keeps a list of shapes and, after each change to the inherited transform, pushes the full new
 * transform to every one of them.
 */
package melroRia;

import java.util.Vector;

public class CoordSystem extends AffineTransform {

  private Vector shapes;

  public CoordSystem() {
    shapes = new Vector();
  }

  // pass the new transform on to every registered shape
  protected void transChanged() {
    int s = shapes.size();
    for(int i=0 ; i<s ; i++) {
      ((MelroRia)shapes.elementAt(i)).setTransform(xx,xy,xc, yx,yy,yc);
    }
  }

  /**
   * An added shape is not sent the current transform; it gets one only at the next change.
   */
  public void addMelroRia(MelroRia x) {
    shapes.addElement(x);
  }
  public void removeMelroRia(MelroRia x) {
    shapes.removeElement(x);
  }
  public void removeAll() {
    shapes.removeAllElements();
  }

}
