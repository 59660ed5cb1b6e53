/*
 * Tests two classes on their own, outside any GameTreeFrame: a next-move list whose labels pass a
 * pressed move to every registered listener, and a history frame that follows a frame's game as a
 * GameListener. Both build real AWT windows.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.junit.Test;

/** The parts that no frame uses: TextNextMoveList1 and GameHistoryFrame. */
public class LibraryTest extends GuiTestSupport {

  /**
   * Sends a synthetic MOUSE_PRESSED at (2,2), with one click and no popup trigger, straight to the
   * label, so the list's mouse handling runs without a real pointer.
   */
  static void pressLabel(Label l) {
    l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false));
  }

  // TextNextMoveList1 shows next moves as labels; pressing one hands its move to every MoveListener.
  @Test
  public void nextMoveListHandsOnThePressedMove() {
    TextNextMoveList1 list = new TextNextMoveList1();
    Frame w = new Frame();
    w.add(list.getComponent());
    final Vector<GameMove> first = new Vector<GameMove>(), second = new Vector<GameMove>();
    list.addMoveListener(m -> first.addElement(m));
    list.addMoveListener(m -> second.addElement(m));
    list.showWinNM(new HexGameMove("c2", 1));
    list.showUnknownNM(new HexGameMove("d4", 1));
    w.pack();
    w.setVisible(true);
    Label d4 = component(w, Label.class, 1);
    assertEquals("   D4", d4.getText());
    pressLabel(d4);
    assertEquals("[D4]", first.toString());
    assertEquals("[D4]", second.toString());
    // After clearing, only E5 is shown, so index 0 now finds it; the first listener's vector keeps
    // D4, so presses add to what was received before.
    list.clearNextMoves();
    list.showLoseNM(new HexGameMove("e5", 1));
    pressLabel(component(w, Label.class, 0));
    assertEquals("[D4, E5]", first.toString());
  }

  // GameHistoryFrame lists a game's moves as a GameListener of a frame.
  @Test
  public void historyFrameListsTheGame() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    GameHistoryFrame h = new GameHistoryFrame("History", 20, 10, 10);
    f.addGameListener(h);
    play(f, "c2", "d4", "e5");
    // The text opens with a newline and a dashed line, then lists the moves two a row numbered
    // from 1; moving back rewrites it, and at the start only that opening remains.
    assertTrue(h.ta.getText().startsWith("\n-----\n 1. C2     2. D4\n 3. E5"));
    f.back();
    assertFalse(h.ta.getText().contains("E5"));
    f.fwdDefaultToEnd();
    assertTrue(h.ta.getText().contains(" 3. E5"));
    f.backToStart();
    assertEquals("\n-----\n", h.ta.getText());
  }
}
