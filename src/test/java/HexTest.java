import static org.junit.Assert.*;

import java.awt.FontMetrics;
import java.awt.Scrollbar;
import java.util.Hashtable;

import org.junit.Test;

/** The Hex program's board and its colour chooser. */
public class HexTest extends GuiTestSupport {

  // Job 16: after a resize, move numbers sit centred on their cells, as the grid labels do.
  @Test
  public void moveNumbersFollowAResize() throws Exception {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    menu(f, "Show Move Numbers");
    f.setSize(400, 300);
    f.validate();
    play(f, "a1", "b1", "c1", "d1", "e1", "f1", "g1", "h1", "i1", "j1", "k1", "l1", "m1", "a2");
    f.setSize(1200, 900);
    f.validate();
    HexBoardCanvas3 board = (HexBoardCanvas3) f.gameUI.getComponent();
    FontMetrics fm = (FontMetrics) field(board, "hfm");
    Object fourteen = ((Hashtable) field(board, "asymbols")).get("14");
    assertEquals(-(int) (0.5 * fm.stringWidth("14") + 0.5), fourteen.getClass().getDeclaredField("dx").getInt(fourteen));
  }

  // Job 17: Board > Adjust Colors...: each slider reaches 255, and the board takes the colour.
  @Test
  public void colourSlidersReachTheirMaximum() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    menu(f, "Adjust Colors...");
    KWCCPTestFrame3 chooser = window(KWCCPTestFrame3.class);
    for (int i = 0; i < 3; i++) drag(component(chooser, Scrollbar.class, i), 255);
    assertEquals(java.awt.Color.white, ((HexBoardCanvas3) f.gameUI.getComponent()).colors()[0]);
  }
}
