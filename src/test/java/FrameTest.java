import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The frame that every action goes through: keys, history, comments, names, titles. */
public class FrameTest extends GuiTestSupport {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static void focusAndType(Component c, int... keys) throws Exception {
    Robot r = new Robot();
    for (int i = 0; i < 100 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != c; i++) {
      c.requestFocus();
      r.waitForIdle();
      Thread.sleep(20);
    }
    assertSame(c, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
    for (int k : keys) { r.keyPress(k); r.keyRelease(k); }
    r.waitForIdle();
    settle();
  }

  // The arrow, Home and End keys step the tree in the frame that has focus, and only there.
  @Test
  public void arrowKeysStepTheFocusedFrame() throws Exception {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    play(f, "c2", "d4", "e5");
    app.newFrame(f.gameTree(), f.getCurrentNode());
    GameTreeFrame other = frame(app, 1);
    focusAndType(f.gameUI.getComponent(), KeyEvent.VK_LEFT, KeyEvent.VK_LEFT);
    assertEquals("C2", line(f));
    assertEquals("C2 D4 E5", line(other));
    focusAndType(f.gameUI.getComponent(), KeyEvent.VK_END);
    assertEquals("C2 D4 E5", line(f));
    focusAndType(f.gameUI.getComponent(), KeyEvent.VK_HOME);
    assertEquals("", line(f));
    focusAndType(f.commentTA, KeyEvent.VK_RIGHT);
    assertEquals("", line(f));
  }

  // The history pane is as wide as its column count, so both moves of a row show.
  @Test
  public void historyPaneHasItsColumnsAndRows() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    assertEquals(f.historyColumns, f.historyTA.getColumns());
    assertEquals(f.historyRows, f.historyTA.getRows());
  }

  // A comment of a single keystroke in a fresh frame is kept for its node.
  @Test
  public void oneKeyCommentIsKept() throws Exception {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    focusAndType(f.commentTA, KeyEvent.VK_Q);
    play(f, "c2");
    settle();
    f.back();
    assertEquals("q", f.gameTree().getComment(f.getCurrentNode()));
    assertEquals("q", f.commentTA.getText());
  }

  // The win buttons take the names of a UI that the frame installs anew.
  @Test
  public void newUIsNameTheWinButtons() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    menu(f, "Flip Board");
    assertNotNull(button(f, "Horizontal wins"));
    menu(f, "11");
    assertEquals(11, ((HexGameUI) f.gameUI).boardSize());
    assertEquals("Vertical wins", f.p1WinButton.getLabel());

    GameTreeFrame t = frame(new TwixtGameTreeApp(false), 0);
    menu(t, "Flip Board");
    menu(t, "DB");
    assertEquals(t.gameUI.p1Name() + " wins", t.p1WinButton.getLabel());
    assertEquals(t.gameUI.p2Name() + " advantage", t.p2FavButton.getLabel());
  }

  // Move > Rotate current node; the history agrees with the board and the tree, and a
  // node that joins its sibling keeps the main line in the tree.
  @Test
  public void rotateCurrentNodeUpdatesTheHistory() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    play(f, "b3");
    menu(f, "Rotate current node");
    assertEquals("L11", line(f));
    assertTrue(f.historyTA.getText().contains("1. L11"));
    assertFalse(f.historyTA.getText().contains("B3"));

    f.backToStart();
    play(f, "m13", "d4");
    menu(f, "Label this as main variation to root");
    f.backToStart();
    play(f, "a1");
    f.backToStart();
    play(f, "m13");
    menu(f, "Rotate current node");
    GameTreeNode root = f.gameTree().root();
    assertEquals(2, root.next.size());
    assertTrue(root.next.contains(root.gnext));
    assertEquals("A1", line(f));
  }

  // Compare trees... and Save As: the compare window lists the frame under its new title, and keeps the
  // frames that are chosen.
  @Test
  public void saveAsRetitlesTheFrameInTheCompareWindow() throws Exception {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    app.newFrame();
    menu(f, "Compare trees...");
    File file = new File(tmp.getRoot(), "opening.hex");
    answerFileDialog(file);
    menu(frame(app, 1), "Save As...");
    assertEquals("opening.hex", frame(app, 1).getTitle());
    assertTrue(file.length() > 0);
    java.awt.Choice b = component(app.tcw, java.awt.Choice.class, 1);
    assertEquals("opening.hex", b.getItem(1));
    assertEquals(1, b.getSelectedIndex());
  }
}
