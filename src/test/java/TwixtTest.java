/*
 * Tests the Twixt program through its frame: a replay move kept through a reflection, the DB board
 * UI, the Original UI's Board menu, pegs and links, reflections, and imports of text and binary
 * game records. Board state is read by reflection from the UI's private board array and links
 * vector through peg() and links(). importTws writes a small binary file into the temporary folder
 * and opens it in a new app through the Import Twixteus file... menu item.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Twixt program's own faults: replay moves, the DB UI's indicator, default size and layout. */
public class TwixtTest extends GuiTestSupport {
  /**
   * A fresh folder for each test holds the imported files; JUnit deletes it afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // Reflect current node with a replay move (x = -3, as Import Twixteus file... stores it): it stays a replay move.
  @Test
  public void reflectingKeepsAReplayMove() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    f.makeMove(new TwixtGameMoveShort(2, 3, 1));
    // The second move has x = -3; reflecting the whole line from the root is expected to keep that
    // value rather than mirror it, and both moves remain.
    f.makeMove(new TwixtGameMoveLong(-3, 5, 2, false, new TwixtLink[0], new TwixtLink[0]));
    f.backToStart();
    menu(f, "Reflect current node horizontally");
    f.fwdDefaultToEnd();
    assertEquals(-3, ((TwixtGameMove) f.gameTree().currentMove(f.getCurrentNode())).px());
    assertEquals(2, f.getCurrentNode().numMoves());
  }

  // The DB UI outlines the bar for an advantage, where it fills it for a win.
  @Test
  public void dbAdvantageIndicatorIsNotAWin() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    menu(f, "DB");
    f.makeMove(new TwixtGameMoveShort(2, 3, 1));
    // The button labels are built from p1Name, so they match whatever name the frame shows for
    // player 1.
    press(f, f.p1Name + " wins");
    BufferedImage win = snapshot(f.gameUI.getComponent());
    press(f, f.p1Name + " advantage");
    BufferedImage adv = snapshot(f.gameUI.getComponent());
    // The count returned by differ for the two snapshots must exceed 100, so a win and an
    // advantage are not drawn alike.
    assertTrue(differ(win, adv) > 100);
  }

  // DB UI, Board > Make Current Board Default: new boards get its size.
  @Test
  public void dbDefaultSizeIsTheSizeOfNewBoards() {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    menu(f, "DB");
    // In the DB UI the item 17 sets the board size; making it default gives the next New Frame a
    // 17 board.
    menu(f, "17");
    menu(f, "Make Current Board Default");
    menu(f, "New Frame");
    assertEquals(17, ((TwixtGameTree) frame(app, 1).gameTree()).getSize());
  }

  // DB UI: after the window is enlarged and shrunk, the board gives the comment area back its room.
  @Test
  public void dbBoardShrinksWithTheWindow() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    menu(f, "DB");
    // After growing and then shrinking the window, the comment area must get back at least its
    // preferred height.
    f.setSize(1400, 1100);
    f.validate();
    f.setSize(600, 500);
    f.validate();
    assertTrue(f.commentTA.getHeight() >= f.commentTA.getPreferredSize().height);
  }

  // Board > Board Appearance...: the hole-size slider reaches its maximum.
  @Test
  public void holeSizeSliderReachesItsMaximum() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    menu(f, "Board Appearance...");
    KWDoubleSliderPanel hole = component(window(TwixtGameUI.AppearanceFrame.class), KWDoubleSliderPanel.class, 0);
    // The first scrollbar of the first double slider in the appearance window, dragged to 40, is
    // expected to set a hole size of 0.4.
    drag(component(hole, java.awt.Scrollbar.class, 0), 40);
    assertEquals(0.4, ((TwixtBoardCanvas1) f.gameUI.getComponent()).getHoleSize(), 1e-9);
  }

  /**
   * Reads the UI's private int[][] board by reflection, indexed [x][y]; the tests expect 0 for an
   * empty hole and 1 or 2 for a player's peg.
   */
  static int peg(GameTreeFrame f, int x, int y) throws Exception {
    return ((int[][]) field(f.gameUI, "board"))[x][y];
  }

  /**
   * The UI's private Vector of links, read by reflection; its size is the number of links on the
   * board.
   */
  static java.util.Vector links(GameTreeFrame f) throws Exception {
    return (java.util.Vector) field(f.gameUI, "links");
  }

  /**
   * The move at the current node, cast to the Twixt move type.
   */
  static TwixtGameMove currentMove(GameTreeFrame f) {
    return (TwixtGameMove) f.gameTree().currentMove(f.getCurrentNode());
  }

  // Pegs with automatic links, which never cross; long moves (ctrl-click an empty hole, click own
  // pegs and links, ctrl-click to finish); Board > Cancel 'long' move.
  @Test
  public void pegsLinksAndLongMoves() throws Exception {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    int ctrl = java.awt.event.InputEvent.CTRL_DOWN_MASK;
    // Moves alternate from player 1: (5,5) and (6,7) are a knight's move apart and get one link;
    // player 2's (5,7) and (6,5) would cross it, so the count stays 1.
    clickTwixt(f, 5, 5, 0);
    clickTwixt(f, 15, 15, 0);
    clickTwixt(f, 6, 7, 0);
    assertEquals(1, links(f).size());
    clickTwixt(f, 5, 7, 0);
    clickTwixt(f, 10, 2, 0);
    clickTwixt(f, 6, 5, 0);
    assertEquals(2, peg(f, 6, 5));
    assertEquals("no link across player 1's link", 1, links(f).size());

    // Ctrl-click starts a long move with player 1's peg at (8,6); the click on (6,7) adds a link
    // to it and the click at (5.5,6), the midpoint of the (5,5)-(6,7) link, removes that link; the
    // last ctrl-click ends it as the seventh move, with one link added and one removed.
    clickTwixt(f, 8, 6, ctrl);
    assertEquals(1, peg(f, 8, 6));
    clickTwixt(f, 6, 7, 0);
    clickTwixt(f, 5.5, 6, 0);
    clickTwixt(f, 0, 0, ctrl);
    assertEquals(7, f.getCurrentNode().numMoves());
    TwixtGameMove m = currentMove(f);
    assertTrue(m.isLong());
    assertEquals(1, m.addedLinks().length);
    assertEquals(1, m.removedLinks().length);
    assertEquals(1, links(f).size());

    // Player 2's long move is cancelled, which removes its peg, and a plain click then plays the
    // same hole as an ordinary move.
    clickTwixt(f, 12, 12, ctrl);
    assertEquals(2, peg(f, 12, 12));
    menu(f, "Cancel 'long' move");
    assertEquals(0, peg(f, 12, 12));
    clickTwixt(f, 12, 12, 0);
    assertEquals(2, peg(f, 12, 12));
  }

  // The Board menu of the Original UI.
  @Test
  public void originalBoardMenu() throws Exception {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    TwixtGameUI ui = (TwixtGameUI) f.gameUI;
    menu(f, "Rotate Board 180");
    // With the board turned 180 on the 24 board, each coordinate c maps to 23 - c: the click at
    // (5,6) lands at (18,17).
    clickTwixt(f, 5, 6, 0);
    assertEquals(1, peg(f, 18, 17));
    menu(f, "Rotate Board 180");
    // A quarter turn changes which side player 1 connects, so the win button reads Horizontal
    // wins; Flip Board turns it back.
    menu(f, "Rotate Board 90");
    assertEquals("Horizontal wins", f.p1WinButton.getLabel());
    menu(f, "Flip Board");
    assertEquals("Vertical wins", f.p1WinButton.getLabel());
    menu(f, "Rotate Grid Labels 180");
    menu(f, "Rotate Grid Labels 90");
    menu(f, "Flip Grid Labels");
    // The show items toggle, so each value is read before the click and compared with its negation
    // after.
    boolean labels = ui.gridLabels(), guides = ui.guideLines();
    menu(f, "Show Grid Labels");
    menu(f, "Show Guide Lines");
    assertEquals(!labels, ui.gridLabels());
    assertEquals(!guides, ui.guideLines());
    menu(f, "Next Move Style", "Text");
    assertEquals(1, ui.getNextMoveStyle());
    menu(f, "Adjust Colors...");
    // The first scrollbar of the color window, dragged to 9, is expected to set the red part of
    // the second board color.
    drag(component(window(KWCCPTestFrame3.class), java.awt.Scrollbar.class, 0), 9);
    assertEquals(9, ui.boardColors()[1].getRed());
    menu(f, "Board Appearance...");
    assertNotNull(window(TwixtGameUI.AppearanceFrame.class));
    menu(f, "Make Current Board Default");
    // The Original UI stores its defaults under plain keys; the DB UI below uses keys prefixed
    // with DB_.
    assertEquals(1, app.getPref("nextMoveStyle"));
    assertEquals(!guides, app.getPref("guideLines"));
  }

  // Misc > UI > Original / DB keeps the position; the DB UI's Board menu.
  @Test
  public void switchingUIsKeepsThePosition() throws Exception {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    clickTwixt(f, 5, 5, 0);
    clickTwixt(f, 15, 15, 0);
    clickTwixt(f, 6, 7, 0);
    // The DB UI shows the pegs of the current node, and play continues there as the fourth move.
    menu(f, "DB");
    assertTrue(f.gameUI instanceof TwixtGameUI_DB);
    assertEquals(1, peg(f, 6, 7));
    assertEquals(2, peg(f, 15, 15));
    clickTwixt(f, 20, 20, 0);
    assertEquals(4, f.getCurrentNode().numMoves());
    menu(f, "Outline Player 1");
    assertTrue((Boolean) field(f.gameUI, "outlines"));
    menu(f, "Rotate Board 90");
    assertEquals("Horizontal wins", f.p1WinButton.getLabel());
    // The rest of the DB Board menu is run but not checked.
    for (String item : new String[] { "Rotate Board 180", "Flip Board", "Rotate Grid Labels 180", "Rotate Grid Labels 90",
        "Flip Grid Labels", "Show Grid Labels", "Show Guide Lines" })
      menu(f, item);
    menu(f, "Next Move Style", "Text");
    menu(f, "Make Current Board Default");
    assertEquals(1, app.getPref("DB_nextMoveStyle"));
    menu(f, "Original");
    assertTrue(f.gameUI instanceof TwixtGameUI);
    // Back in the Original UI, the DB move at (20,20) shows as player 2's peg.
    assertEquals(2, peg(f, 20, 20));
  }

  // File > New board of size... (24, 12..36).
  @Test
  public void newBoardOfSize() throws Exception {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    // The first size applies to f itself and the board takes a move at (30,30); the second size is
    // expected to appear in a new frame at index 1.
    menu(f, "New board of size...", "36");
    assertEquals(36, ((TwixtGameTree) f.gameTree()).getSize());
    clickTwixt(f, 30, 30, 0);
    assertEquals(1, peg(f, 30, 30));
    menu(f, "New board of size...", "12");
    assertEquals(12, ((TwixtGameTree) frame(app, 1).gameTree()).getSize());
  }

  // Move > Reflect current node horizontally / vertically: board, tree and history agree.
  @Test
  public void reflectCurrentNode() throws Exception {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    // Horizontal reflection on the 24 board maps x to 23 - x, so (2,3) becomes (21,3); the
    // vertical one then gives (21,20).
    clickTwixt(f, 2, 3, 0);
    menu(f, "Reflect current node horizontally");
    assertEquals(1, peg(f, 21, 3));
    assertEquals(0, peg(f, 2, 3));
    menu(f, "Reflect current node vertically");
    assertEquals(1, peg(f, 21, 20));
    assertEquals(21, currentMove(f).px());
    // The history is rewritten with the reflected move, so the old move's name C4 no longer
    // appears.
    assertTrue(f.historyTA.getText().contains("1. " + currentMove(f)));
    assertFalse(f.historyTA.getText().contains("C4"));

    // A node that joins its sibling keeps the main line in the tree.
    f.backToStart();
    f.makeMove(new TwixtGameMoveShort(5, 6, 1));
    f.makeMove(new TwixtGameMoveShort(9, 9, 2));
    menu(f, "Label this as main variation to root");
    f.backToStart();
    // (18,6) is the horizontal reflection of (5,6), since 23 - 5 = 18; reflecting the (5,6) node
    // makes it join that sibling, and the root's gnext must still be one of its children.
    f.makeMove(new TwixtGameMoveShort(18, 6, 1));
    f.backToStart();
    f.makeMove(new TwixtGameMoveShort(5, 6, 1));
    menu(f, "Reflect current node horizontally");
    GameTreeNode root = f.gameTree().root();
    assertTrue(root.next.contains(root.gnext));
  }

  /**
   * Two moves by each player before move 4, Resign; concatenating a copy with D5 changed to E6
   * gives a two-game record.
   */
  static final String PBEM = "O (vert)   # (horz)\nann bob\n 1 C3\n 2 H5\n 3 D5\n 4 Resign\n"
      + "A B C D E F G H I J K L M N O P Q R S T U V W X\n";

  // Misc > Import game records...: simple, LGSGF, PBeM; window or file; single or multiple games;
  // size choice. Bad records are reported in the log window.
  @Test
  public void importGameRecords() throws Exception {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    // Each call gives the text, its format, single or multiple games, and the size choice.
    importText(f, "1.c3 2.h5 3.resign", "simple", "Single game", "(automatic)");
    assertEquals(2, app.getFrameVec().size());
    // Move 3, an odd move and so player 1's, is the resignation in the simple record, so the end
    // value is -WIN_VAL; in PBeM, player 2 resigns at move 4, giving WIN_VAL.
    assertEquals(-GameTree.WIN_VAL, GameTreeModelTest.valAtEnd(frame(app, 1).gameTree()));
    importText(f, "(;FF[4]PB[ann]PW[bob];r[c3];b[h5])", "LGSGF", "Single game", "(automatic)");
    assertEquals("ann", frame(app, 2).gameTree().player1);
    // The two PBeM games share the first two moves, so they become one tree with two twigs.
    importText(f, PBEM + PBEM.replace("D5", "E6"), "PBeM", "Multiple games", "24");
    assertEquals(2, frame(app, 3).gameTree().treeStats1().ntwigs);

    importFile(f, tmp.newFile("pbem.txt"), PBEM, "PBeM");
    // Imported from a file, the title joins the two player names with an underscore.
    assertEquals("ann_bob", frame(app, 4).gameTree().gameTitle);
    assertEquals(GameTree.WIN_VAL, GameTreeModelTest.valAtEnd(frame(app, 4).gameTree()));

    String[][] bad = { { "simple", "1.c99" }, { "LGSGF", "(;FF[4];r[c3" }, { "PBeM", "no game" } };
    for (String[] b : bad) {
      // Only the log text written by each bad import is searched for ERROR; none of them adds a
      // frame, so the count stays 5.
      int before = log(app).length();
      importText(f, b[1], b[0], "Single game", "(automatic)");
      assertTrue(b[0], log(app).substring(before).contains("ERROR"));
    }
    assertEquals(5, app.getFrameVec().size());
  }

  // File > Import Twixteus file... (the binary .tws format).
  @Test
  public void importTwixteusFile() throws Exception {
    int[][] moves = { { 1, 6, 6, 0, 0 }, { 2, 16, 16, 0, 0 }, { 3, 7, 8, 0, 0 }, { 4, 16 | 128, 16, 0, 0 } };
    GameTreeFrame f = importTws(moves);
    GameTree t = f.gameTree();
    // The root's comment is expected to carry the game's comment and its result.
    assertTrue(t.getComment(t.newCursor()).contains("Comment: club game; Result: ann wins"));
    f.fwdDefaultToEnd();
    assertEquals(4, f.getCurrentNode().numMoves());
    // The fourth row's second value has bit 128 set, and the last move is expected to read back as
    // a replay move with px() of -3.
    assertEquals(-3, currentMove(f).px());
    assertEquals(1, peg(f, 6, 7));
    assertEquals(1, links(f).size());

    // Move 3 links (6,7) to (5,5), move 5 only cuts that link, and move 7 finds nothing left to cut.
    f = importTws(new int[][] { { 1, 6, 6, 0, 0 }, { 2, 21, 21, 0, 0 }, { 3, 7, 8, 0, 128 }, { 4, 21, 16, 0, 0 },
        { 5, 6, 7, 1, 0 }, { 6, 16, 21, 0, 0 }, { 7, 5, 7, 2, 0 } });
    f.fwdDefaultToEnd();
    // The cutting moves leave no links on the board, and the last move records no removed link.
    assertEquals(0, links(f).size());
    assertEquals(0, currentMove(f).removedLinks().length);
  }

  /**
   * Writes three shorts, three names each zero-padded to 30 bytes, two bytes, two shorts and
   * twelve zero bytes, then six bytes for each move: 0x20 followed by the five values of its row.
   */
  GameTreeFrame importTws(int[][] moves) throws Exception {
    java.io.File file = tmp.newFile();
    java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(file));
    out.writeShort(200);
    out.writeShort(1);
    out.writeShort(0);
    for (String name : new String[] { "ann", "bob", "club game" }) out.write(java.util.Arrays.copyOf(name.getBytes(), 30));
    out.writeByte(24);
    out.writeByte(1);
    out.writeShort(0);
    out.writeShort(1);
    out.write(new byte[12]);
    // The byte cast keeps the low eight bits, so 16 | 128 is written as a negative byte with the
    // same bit pattern.
    for (int[] m : moves) out.write(new byte[] { 0x20, (byte) m[0], (byte) m[1], (byte) m[2], (byte) m[3], (byte) m[4] });
    // Closing flushes the stream before the app reads the file.
    out.close();

    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    // The file is queued before the menu item opens its file dialog.
    answerFileDialog(file);
    menu(f, "Import Twixteus file...");
    return f;
  }
}
