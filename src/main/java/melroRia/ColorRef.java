/*
 * Holds one Color in a public mutable field, so every shape given the same holder uses a change on
 * its next draw.
 */
package melroRia;

import java.awt.Color;

//=============================================================================

public class ColorRef {

//=============================================================================
// Internal state

  public Color color = null;     // the color

//*****************************************************************************
// Constructors and set-up functions

  // ColorRef constructors
  public ColorRef() {
    // While color is null, the shapes shown fall back to their own color.
    color = null;
  }

  public ColorRef(Color c) {
    color = c;
  }

  public void setColor(Color c) {
    color = c;
  }

}
