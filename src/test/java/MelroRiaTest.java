import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import melroRia.*;

import org.junit.Test;

/** melroRia shapes drawn through a CoordSystem's affine transform, from outside the package. */
public class MelroRiaTest {

  static boolean near(BufferedImage img, int x, int y, Color c) {
    for (int i = -1; i <= 1; i++)
      for (int j = -1; j <= 1; j++)
        if (img.getRGB(x + i, y + j) == c.getRGB()) return true;
    return false;
  }

  static int count(BufferedImage img, int top, int bottom, Color c) {
    int n = 0;
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = top; y < bottom; y++)
        if (img.getRGB(x, y) == c.getRGB()) n++;
    return n;
  }

  // The README's example, as written there.
  @Test
  public void readmeExampleDrawsWhatItSays() {
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();

    ATCircle sun = new ATCircle(1.0, 0.0, 0.0, true);          // radius 1 at the origin
    sun.setColor(Color.yellow);
    ATLine horizon = new ATLine(-2.0, -1.0, 2.0, -1.0);
    horizon.setColor(Color.green);
    ATTranslatedCompound stars = new ATTranslatedCompound();   // one shape, fixed in pixels, at several places
    ATCircle star = new ATCircle(2.0, 0.0, 0.0, true);
    stars.add(star, -2.0, 2.0);
    stars.add(star, 2.0, 2.0);
    stars.setColor(Color.white);
    ATTextLayer label = new ATTextLayer(g, 0.3);                 // text 0.3 units high
    label.add("sun", 0.0, -1.5);
    label.setColor(Color.cyan);

    CoordSystem cs = new CoordSystem();
    ATCompound picture = new ATCompound();
    MelroRia[] parts = { sun, horizon, stars, label };
    for (MelroRia p : parts) { cs.addMelroRia(p); picture.add(p); }
    cs.setTransform(40, 0, 100,  0, -40, 100);                  // 40 pixels a unit, origin at the centre, y up
    picture.draw(g);

    assertTrue(near(image, 100, 100, Color.yellow));
    assertTrue(near(image, 100, 70, Color.yellow));
    assertTrue(near(image, 100, 140, Color.green));
    assertTrue(near(image, 20, 20, Color.white));
    assertTrue(near(image, 180, 20, Color.white));
    assertTrue(count(image, 145, 175, Color.cyan) > 10);
    assertEquals(0, count(image, 0, 145, Color.cyan));
  }

  // An arc under a 90 degree rotation still meets its own radii.
  @Test
  public void arcTurnsWithTheTransform() {
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    ATArc arc = new ATArc(20, 50, 50, 0, 90, false);   // from 3 o'clock to 12 o'clock
    arc.setColor(Color.red);
    CoordSystem cs = new CoordSystem();
    cs.addMelroRia(arc);
    cs.setTransform(0, -1, 100,  1, 0, 0);               // a quarter turn about (50,50)
    arc.draw(g);
    assertTrue(near(image, 64, 64, Color.red));         // now from 6 o'clock to 3 o'clock
    assertFalse(near(image, 64, 36, Color.red));
  }

  // Circles and arcs under a mirrored transform (y pointing up) keep their size; the arc is mirrored.
  @Test
  public void circlesAndArcsSurviveAMirror() {
    BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    ATCircle circle = new ATCircle(10, 30, 50, true);
    circle.setColor(Color.red);
    ATArc arc = new ATArc(10, 70, 50, 0, 90, true);     // from 3 o'clock to 12 o'clock
    arc.setColor(Color.blue);
    CoordSystem cs = new CoordSystem();
    cs.addMelroRia(circle);
    cs.addMelroRia(arc);
    cs.setTransform(1, 0, 0,  0, -1, 100);
    circle.draw(g);
    arc.draw(g);
    assertTrue(near(image, 30, 50, Color.red));
    assertTrue(near(image, 76, 56, Color.blue));       // now from 3 o'clock to 6 o'clock
    assertFalse(near(image, 76, 44, Color.blue));
  }
}
