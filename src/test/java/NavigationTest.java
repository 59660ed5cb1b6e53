/*
 * Drives the shared GameTreeFrame the way a user does: board clicks, buttons and menu items picked
 * by their labels, dialogs answered in advance, and the log window. Most tests build the same
 * small tree with branched() and check the current line of moves as a space-separated string after
 * each step. A dialog answer or file choice is queued before the call that opens the dialog, so
 * that order matters. Two tests change process-wide state, the security manager and a prefs file
 * in the working directory, and restore it in finally blocks.
 */
import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What both programs share through GameTreeFrame. */
public class NavigationTest extends GuiTestSupport {
  /**
   * A fresh folder for each test holds the saved and cut-off game files; JUnit deletes it
   * afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A1 with two lines under it: B1 C1 (first) and B2 C2. */
  static GameTreeFrame branched() {
    // After A1 B1 C1, two steps back return to A1 and B2 C2 is played as a second line, so the
    // current node is A1 B2 C2 and B1 C1 comes first under A1, which Next twig below relies on.
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    play(f, "a1", "b1", "c1");
    f.back();
    f.back();
    play(f, "b2", "c2");
    return f;
  }

  // Play by clicking the board; shift-click a stone or peg goes back to that move.
  @Test
  public void playByClickingAndShiftClickGoesBack() throws Exception {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    clickHex(f, "c2", 0);
    clickHex(f, "d4", 0);
    clickHex(f, "e5", 0);
    assertEquals("C2 D4 E5", line(f));
    // Shift-click on the C2 stone moves back to the node where C2 was played instead of playing a
    // move, so the line shrinks to that one move.
    clickHex(f, "c2", InputEvent.SHIFT_DOWN_MASK);
    assertEquals("C2", line(f));

    // The same rule on a Twixt board; numMoves is 3 after three clicks and 1 after the shift-click
    // on the first peg.
    GameTreeFrame t = frame(new TwixtGameTreeApp(false), 0);
    clickTwixt(t, 5, 5, 0);
    clickTwixt(t, 10, 12, 0);
    clickTwixt(t, 7, 6, 0);
    assertEquals(3, t.getCurrentNode().numMoves());
    clickTwixt(t, 5, 5, InputEvent.SHIFT_DOWN_MASK);
    assertEquals(1, t.getCurrentNode().numMoves());
  }

  // The navigation buttons and every item of the Move menu from Forward to Main to end.
  @Test
  public void buttonsAndMoveMenuNavigate() {
    GameTreeFrame f = branched();
    press(f, "Start <-");
    assertEquals("", line(f));
    press(f, "Forward");
    assertEquals("A1", line(f));
    // Only the length of the default line is checked, so the test holds whichever of the two lines
    // End follows.
    press(f, "-> End");
    String end = line(f);
    assertEquals(3, end.split(" ").length);
    // A1 is the only node with two children, so Branch <- stops there and -> Branch goes back down
    // to the same end.
    press(f, "Branch <-");
    assertEquals("A1", line(f));
    press(f, "-> Branch");
    assertEquals(end, line(f));
    press(f, "Back");
    assertEquals(2, f.getCurrentNode().numMoves());

    menu(f, "Back to Start");
    menu(f, "Forward");
    assertEquals("A1", line(f));
    menu(f, "Forward to End");
    assertEquals(end, line(f));
    menu(f, "Back");
    menu(f, "Backward to Branch");
    assertEquals("A1", line(f));
    menu(f, "Forward to Branch");
    assertEquals(end, line(f));
    // The assertion expects one step back: end with its last move cut off at the final space.
    menu(f, "Backward to Non-Branch");
    assertEquals(end.substring(0, end.lastIndexOf(' ')), line(f));
    menu(f, "Back to Start");
    // Starting from the root, Next twig visits the leaves in order, the first line before the
    // second.
    menu(f, "Next twig");
    assertEquals("A1 B1 C1", line(f));
    menu(f, "Next twig");
    assertEquals("A1 B2 C2", line(f));
    menu(f, "Next NV twig");
    assertEquals(3, f.getCurrentNode().numMoves());
    menu(f, "Back to Start");
    // The second Next node goes unchecked; Next node of this depth is then expected to move
    // sideways to A1 B2.
    menu(f, "Next node");
    assertEquals("A1", line(f));
    menu(f, "Next node");
    menu(f, "Next node of this depth");
    assertEquals("A1 B2", line(f));
    menu(f, "Back to Start");
    menu(f, "Forward");
    menu(f, "Next node");
    menu(f, "Next node");
    // Forward and two Next node steps are expected to end on the first line's leaf; labelling it
    // main up to the root makes Main next and Main to end follow A1 B1 C1.
    menu(f, "Label this as main variation to root");
    menu(f, "Back to Start");
    menu(f, "Main next");
    assertEquals("A1", line(f));
    menu(f, "Main to end");
    assertEquals("A1 B1 C1", line(f));
  }

  // Delete current node, Retrace / Unretrace, Label this as main variation (this / to branch).
  @Test
  public void editTheTree() {
    GameTreeFrame f = branched();
    // The current node is A1 B2 C2, so deleting it leaves A1 B2 with no child.
    menu(f, "Delete current node");
    assertEquals("A1 B2", line(f));
    assertFalse(f.gameTree().hasNext(f.getCurrentNode()));
    menu(f, "Back to Start");
    menu(f, "Next twig");
    assertEquals("A1 B1 C1", line(f));
    // Retrace goes back to the start and Unretrace returns to the node where Retrace was used.
    menu(f, "Retrace");
    assertEquals("", line(f));
    menu(f, "Unretrace");
    assertEquals("A1 B1 C1", line(f));
    // Labelling A1 B1 C1 main only up to the branch still makes Main to end from A1 choose B1 C1.
    menu(f, "Label this as main variation to branch");
    menu(f, "Back");
    menu(f, "Back");
    menu(f, "Main to end");
    assertEquals("A1 B1 C1", line(f));
    f.back();
    f.back();
    play(f, "b2");
    // Labelling the B2 node main makes Main next at A1 pick B2 instead of B1.
    menu(f, "Label this as main variation");
    f.back();
    menu(f, "Main next");
    assertEquals("A1 B2", line(f));
    f.back();
    // The confirmation is answered with its Delete button before the menu call; deleting A1
    // removes its whole subtree, so the root is left with no children.
    answer("Delete", -1);
    menu(f, "Delete current node");
    assertEquals("", line(f));
    assertFalse(f.gameTree().hasNext(f.getCurrentNode()));
  }

  // The result buttons set the node's value; the win indicator and the next-move marks follow it,
  // seen from the point of view chosen; Hide Next Moves.
  @Test
  public void resultsAndTheirMarks() throws Exception {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    play(f, "c2");
    Object board = f.gameUI.getComponent();
    // Each result button stores a value on the node: advantage gives -5000 and a win gives
    // WIN_VAL; the board's private iwin field is expected to follow with the asserted numbers.
    press(f, "Horizontal advantage");
    assertEquals(-5000, f.gameTree().getVal(f.getCurrentNode()));
    assertEquals(4, field(board, "iwin"));
    press(f, "Vertical wins");
    assertEquals(GameTree.WIN_VAL, f.gameTree().getVal(f.getCurrentNode()));
    assertEquals(1, field(board, "iwin"));
    // The parent shows the same iwin, and its next-move mark for C2 has a shape that changes with
    // the point of view while the stored value stays the same.
    f.back();
    assertEquals(1, field(board, "iwin"));
    assertEquals("[SDDoubleCircle]", marks(f));
    menu(f, "Point of view", "Player 2");
    assertEquals("[SDBarCircle]", marks(f));
    menu(f, "Point of view", "Player 1");
    assertEquals("[SDDoubleCircle]", marks(f));
    // Hide Next Moves leaves the next-move layer empty.
    menu(f, "Hide Next Moves");
    assertEquals("[]", marks(f));

    GameTreeFrame t = frame(new TwixtGameTreeApp(false), 0);
    t.makeMove(new TwixtGameMoveShort(5, 5, 1));
    // On the Twixt board, Tie stores 0 as the node's value.
    press(t, "Tie");
    assertEquals(0, t.gameTree().getVal(t.getCurrentNode()));
  }

  /** The shapes of the next-move marks on a Hex board. */
  static String marks(GameTreeFrame f) throws Exception {
    // Reads the board's private boardThings array by reflection, takes the Vector in the NEXTMOVES
    // slot, and names each entry by the simple class name of its dthing field; renaming those
    // fields breaks this helper.
    java.util.Vector<String> names = new java.util.Vector<String>();
    for (Object thing : ((java.util.Vector[]) field(f.gameUI.getComponent(), "boardThings"))[HexBoardCanvas3.NEXTMOVES])
      names.addElement(field(thing, "dthing").getClass().getSimpleName());
    return names.toString();
  }

  // The comment area keeps the node's text; Show Comments and its collapsed strip; Next comment
  // node; Next comment node containing... (find window).
  @Test
  public void commentsAreKeptAndFound() throws Exception {
    GameTreeFrame f = branched();
    // The text is meant for the current node, A1 B2 C2; settle() runs before moving away, since
    // the checks below expect the node to hold it.
    f.commentTA.setText("second line here");
    settle();
    menu(f, "Back to Start");
    assertEquals("", f.commentTA.getText());
    // From the root, Next comment node is expected to reach the only commented node and show its
    // text again.
    menu(f, "Next comment node");
    assertEquals("A1 B2 C2", line(f));
    assertEquals("second line here", f.commentTA.getText());

    menu(f, "Back to Start");
    // The find window searches comment text; a match moves the frame there, and a miss leaves it
    // and shows [Not Found].
    menu(f, "Next comment node containing...");
    FindCommentWindow find = window(FindCommentWindow.class);
    find.tf.setText("line");
    press(find, "Find Next");
    assertEquals("A1 B2 C2", line(f));
    find.tf.setText("nowhere");
    press(find, "Find Next");
    assertEquals("[Not Found]", find.msgLabel.getText());

    // Toggling Show Comments removes the text area, and the collapsed strip takes yesCommentColor
    // because the node has a comment; clicking the strip puts the area back and ticks the menu
    // item again.
    menu(f, "Show Comments");
    assertNull(f.commentTA.getParent());
    assertEquals(f.yesCommentColor, f.collapsedCommentPanel.getBackground());
    f.collapsedCommentPanel.dispatchEvent(new java.awt.event.MouseEvent(f.collapsedCommentPanel,
        java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
    assertSame(f, f.commentTA.getParent());
    assertTrue(f.showCommentsMI.getState());
  }

  // The history pane lists the moves two a row; Show History.
  @Test
  public void historyListsTheMoves() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    play(f, "c2", "d4", "e5");
    String text = f.historyTA.getText();
    // Each move number is right-aligned and each row holds two moves, so the third move begins a
    // new row.
    assertTrue(text, text.contains(" 1. C2     2. D4\n 3. E5"));
    menu(f, "Show History");
    assertNull(f.historyTA.getParent());
  }

  // Misc > Set bookmark N / Go to bookmark N.
  @Test
  public void bookmarks() {
    GameTreeFrame f = branched();
    // Bookmark 3 records the current node, A1 B2 C2, and Go to bookmark returns there from the
    // root.
    menu(f, "Set bookmark", "Bookmark 3");
    menu(f, "Back to Start");
    menu(f, "Go to bookmark", "Bookmark 3");
    assertEquals("A1 B2 C2", line(f));
  }

  // Misc > Stats for entire tree / for this node, shown in the log window.
  @Test
  public void statsInTheLogWindow() {
    GameTreeFrame f = branched();
    GameTreeApp app = f.mainApp;
    menu(f, "Stats for entire tree");
    // branched() has two leaves, so the whole tree counts two twigs; after Back to A1 B2 the
    // subtree below has one.
    assertTrue(log(app).contains("Stats for entire tree:\n  twigs/games: 2\n  nodes/moves: "));
    menu(f, "Back");
    menu(f, "Stats for this node");
    assertTrue(log(app).contains("Stats for this node:\n  twigs/games: 1\n"));
  }

  // File > Save As..., Save, Open...; a changed tree asks to be saved when its window closes.
  @Test
  public void saveOpenAndAskOnClose() throws Exception {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    play(f, "c2", "d4");
    File file = new File(tmp.getRoot(), "game.hex");
    answerFileDialog(file);
    // Save As writes to the queued file and clears the changed flag; a later move sets it again
    // and Save clears it.
    menu(f, "Save As...");
    assertFalse(f.gameTree().hasChanged());
    play(f, "e5");
    menu(f, "Save");
    assertFalse(f.gameTree().hasChanged());

    menu(f, "New Frame");
    // The second frame opens the file; its title becomes the file name and going to the end
    // restores C2 D4 E5.
    GameTreeFrame g = frame(app, 1);
    answerFileDialog(file);
    menu(g, "Open...");
    assertEquals("game.hex", g.getTitle());
    g.fwdDefaultToEnd();
    assertEquals("C2 D4 E5", line(g));

    play(g, "f6");
    // Closing a changed frame asks; the queued answer saves it, to the file it came from, as the
    // reopened frame below shows with F6, and the frame is removed.
    answer("Save the changes", -1);
    g.dispatchEvent(new WindowEvent(g, WindowEvent.WINDOW_CLOSING));
    assertEquals(1, app.getFrameVec().size());
    GameTreeFrame h = frame(app, 0);
    answerFileDialog(file);
    menu(h, "New Frame");
    menu(frame(app, 1), "Open...");
    GameTreeFrame reopened = frame(app, 1);
    reopened.fwdDefaultToEnd();
    assertEquals("C2 D4 E5 F6", line(reopened));

    // A cut-off file is reported, and opens no frame.
    byte[] saved = java.nio.file.Files.readAllBytes(file.toPath());
    // The copy lacks the last 8 bytes; opening it must log Open failed and add no frame, so the
    // count stays 2.
    File cut = new File(tmp.getRoot(), "cut.hex");
    java.nio.file.Files.write(cut.toPath(), java.util.Arrays.copyOf(saved, saved.length - 8));
    answerFileDialog(cut);
    menu(h, "Open...");
    assertTrue(log(app).contains("Open failed"));
    assertEquals(2, app.getFrameVec().size());
  }

  // File > New Frame, Clone Frame, Copy Subtree to New Frame, closing a window, Quit.
  @Test
  public void framesComeAndGo() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    play(f, "c2", "d4");
    menu(f, "New Frame");
    // Untitled frames are numbered from 0, so the second frame is Untitled 1.
    assertEquals("Untitled 1", frame(app, 1).getTitle());
    menu(f, "Clone Frame");
    GameTreeFrame clone = frame(app, 2);
    // Clone Frame shows the same GameTree object, while Copy Subtree to New Frame gives the new
    // frame a separate tree.
    assertSame(f.gameTree(), clone.gameTree());
    assertEquals("C2 D4", line(clone));
    f.back();
    menu(f, "Copy Subtree to New Frame");
    assertNotSame(f.gameTree(), frame(app, 3).gameTree());
    // The clone's tree is shared and changed, so closing it asks; discarding removes only the
    // clone.
    answer("Discard the changes", -1);
    clone.dispatchEvent(new WindowEvent(clone, WindowEvent.WINDOW_CLOSING));
    assertEquals(3, app.getFrameVec().size());
    assertFalse(app.getFrameVec().contains(clone));

    // Permits every check except exit, which records the status and throws, so Quit cannot end the
    // test JVM; the previous manager is put back in finally.
    final int[] exitStatus = { -1 };
    SecurityManager before = System.getSecurityManager();
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission p) { }
      public void checkExit(int status) { exitStatus[0] = status; throw new SecurityException("exit"); }
    });
    // Frames 0 and 2 hold changed trees, frame 0's shared with the closed clone; marking them
    // unchanged lets Quit proceed without a dialog.
    f.gameTree().setChanged(false);
    frame(app, 2).gameTree().setChanged(false);
    try {
      menu(f, "Quit");
    } catch (SecurityException e) {
      // the program asked to exit
    } finally {
      System.setSecurityManager(before);
    }
    // Quit is expected to exit with status 0 and leave the app with no frames.
    assertEquals(0, exitStatus[0]);
    assertEquals(0, app.getFrameVec().size());
  }

  // Misc > Merge trees..., Merge and mark trees..., Merge into..., Merge subtree into... (frame chooser).
  @Test
  public void mergeThroughTheFrameChooser() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame a = frame(app, 0);
    play(a, "a1", "b1");
    app.newFrame();
    GameTreeFrame b = frame(app, 1);
    play(b, "a1", "c1");
    // The frame chooser's button is queued before the menu call; in each case the second argument
    // equals the index of the target frame.
    answer("<-- Choose this one", 1);
    menu(a, "Merge trees...");
    // A1 is shared, so merging b's A1 C1 adds one twig to a.
    assertEquals(2, a.gameTree().treeStats1().ntwigs);
    assertTrue(log(app).contains("Added to tree::\n  twigs/games: 1"));

    play(b, "d1");
    answer("<-- Choose this one", 1);
    // Merge and mark puts a [new] comment on the nodes it adds, so Next comment node finds the
    // line A1 C1 D1.
    menu(a, "Merge and mark trees...");
    menu(a, "Next comment node");
    assertEquals("A1 C1 D1", line(a));
    assertTrue(a.commentTA.getText().contains("[new]"));

    app.newFrame();
    GameTreeFrame c = frame(app, 2);
    answer("<-- Choose this one", 2);
    menu(b, "Merge into...");
    // Merging b into the empty frame c is checked through a new cursor, so c's own position is not
    // moved.
    assertEquals("A1 C1 D1", line(c.gameTree().forwardDefaultToEnd(c.gameTree().newCursor())));

    menu(a, "Back to Start");
    menu(a, "Next twig");
    assertEquals("A1 B1", line(a));
    answer("<-- Choose this one", 2);
    // Only a's subtree at A1 B1 is merged into c, giving c a second twig.
    menu(a, "Merge subtree into...");
    assertEquals(2, c.gameTree().treeStats1().ntwigs);
  }

  // Misc > Compare trees...: the window steps both frames to their next difference.
  @Test
  public void compareStepsBothFramesToTheDifference() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame a = frame(app, 0);
    play(a, "a1", "b1", "c1");
    app.newFrame();
    GameTreeFrame b = frame(app, 1);
    play(b, "a1", "b1", "d1");
    menu(a, "Compare trees...");
    // The item 1 in the window's second Choice is selected; both frames then stop at A1 B1, the
    // last moves they share before C1 and D1.
    component(app.tcw, java.awt.Choice.class, 1).select(1);
    press(app.tcw, "Find next difference");
    assertEquals("A1 B1", line(a));
    assertEquals("A1 B1", line(b));
  }

  // Misc > Set Window Defaults: bounds, Show Comments and Show History, used on the next start.
  @Test
  public void windowDefaultsAreUsedOnTheNextStart() throws Exception {
    // Preferences are stored in hex_prefs in the working directory; deleting it before and after
    // keeps other runs from starting with these bounds.
    new File("hex_prefs").delete();
    try {
      GameTreeFrame f = frame(new HexGameTreeApp(true), 0);
      // waitForIdle lets the window system finish placing the frame before and after setBounds, so
      // the saved size is the one set here.
      java.awt.Robot robot = new java.awt.Robot();
      robot.waitForIdle();
      f.setBounds(30, 40, 720, 610);
      robot.waitForIdle();
      menu(f, "Show Comments");
      menu(f, "Show History");
      menu(f, "Set Window Defaults");
      assertTrue(new File("hex_prefs").length() > 0);
      // A second app built with true is expected to start with the saved size and with both panes
      // hidden.
      GameTreeFrame g = frame(new HexGameTreeApp(true), 0);
      assertEquals(new java.awt.Dimension(720, 610), g.getSize());
      assertFalse(g.showComments);
      assertNull(g.historyTA.getParent());
    } finally {
      new File("hex_prefs").delete();
    }
  }
}
