/*
 * Tests of the Hex program, driven through the GuiTestSupport helpers: each test builds its own
 * HexGameTreeApp, chooses menu items by label, fills the import window, answers file dialogs from
 * another thread and reads private board fields by reflection. Results are checked against tree
 * statistics, the value at the end of the default line, board sizes, button labels and the log
 * window's text. The one test that passes true deletes "hex_prefs" in the working directory before
 * and after, so the defaults it saves reach no other run.
 */
import static org.junit.Assert.*;

import java.awt.FontMetrics;
import java.awt.Scrollbar;
import java.io.File;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Hex program's board and its colour chooser. */
public class HexTest extends GuiTestSupport {
  /**
   * Each test gets a fresh directory for the files it imports or saves, removed when the test
   * ends.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  // After a resize, move numbers sit centred on their cells, as the grid labels do.
  @Test
  public void moveNumbersFollowAResize() throws Exception {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    menu(f, "Show Move Numbers");
    f.setSize(400, 300);
    f.validate();
    // Fourteen moves make "14" the newest, two-digit move number, laid out while the frame is
    // still small.
    play(f, "a1", "b1", "c1", "d1", "e1", "f1", "g1", "h1", "i1", "j1", "k1", "l1", "m1", "a2");
    // Growing the frame after the moves means the label offsets must be worked out again for the
    // new font.
    f.setSize(1200, 900);
    f.validate();
    HexBoardCanvas3 board = (HexBoardCanvas3) f.gameUI.getComponent();
    FontMetrics fm = (FontMetrics) field(board, "hfm");
    Object fourteen = ((Hashtable) field(board, "asymbols")).get("14");
    // The label is centred by shifting it left by half its width, rounded; a width of 15 gives
    // -(int)(7.5 + 0.5) = -8.
    assertEquals(-(int) (0.5 * fm.stringWidth("14") + 0.5), fourteen.getClass().getDeclaredField("dx").getInt(fourteen));
  }

  // Board > Adjust Colors...: each slider reaches 255, and the board takes the colour.
  @Test
  public void colourSlidersReachTheirMaximum() {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    menu(f, "Adjust Colors...");
    KWCCPTestFrame3 chooser = window(KWCCPTestFrame3.class);
    // Sliders 0 to 2 are dragged to 255 each, so colour 0 of the board becomes white (255, 255,
    // 255).
    for (int i = 0; i < 3; i++) drag(component(chooser, Scrollbar.class, i), 255);
    assertEquals(java.awt.Color.white, ((HexBoardCanvas3) f.gameUI.getComponent()).colors()[0]);
  }

  /**
   * A play-by-email record: the players, two moves a row, Resign as move 4, then eleven column
   * letters, A to K, matching the size 11 checked after its import.
   */
  static final String PBEM = "Vert  Horz\nann bob\n 1 C3   2 D4\n 3 E5   4 Resign\nA B C D E F G H I J K\n";

  /**
   * Every successful import opens a frame at the end of the frame vector, so the last frame holds
   * the newest tree.
   */
  static GameTree lastTree(GameTreeApp app) {
    return frame(app, app.getFrameVec().size() - 1).gameTree();
  }

  // Misc > Import game records...: every format, from the window or a file, single or multiple
  // games, a size choice; resign and winner lines give the result.
  @Test
  public void importGameRecords() throws Exception {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    // The resign is move 4, player 2's turn, so player 2 loses and the end of the line holds
    // WIN_VAL.
    importText(f, "1.a9 2.i5 3.g6 4.resign", "simple", "Single game", "13");
    assertEquals(13, ((HexGameTree) lastTree(app)).getSize());
    assertEquals(GameTree.WIN_VAL, GameTreeModelTest.valAtEnd(lastTree(app)));
    importText(f, "(;FF[4]SZ[11]PB[ann]PW[bob];B[cd];W[ef];B[gh])", "LGSGF", "Single game", "(automatic)");
    assertEquals("ann", lastTree(app).player1);
    assertEquals(3, lastTree(app).forwardDefaultToEnd(lastTree(app).newCursor()).size());
    importText(f, "(;FF[4]SZ[11];B[C4];W[D5])", "SGF", "Single game", "(automatic)");
    assertEquals(11, ((HexGameTree) lastTree(app)).getSize());
    // Both games start with A1 and then part, giving two twigs; the default line ends in "bob
    // wins", so the value is -WIN_VAL.
    importText(f, "---HISTORY---\nann bob\n 1. A1\n 2. B2\nbob wins.\n---HISTORY---\nann bob\n 1. A1\n 2. C3\n",
        "Playsite", "Multiple games", "(automatic)");
    assertEquals(2, lastTree(app).treeStats1().ntwigs);
    assertEquals(-GameTree.WIN_VAL, GameTreeModelTest.valAtEnd(lastTree(app)));

    importFile(f, tmp.newFile("pbem.txt"), PBEM, "PBeM");
    assertEquals(11, ((HexGameTree) lastTree(app)).getSize());
    assertEquals("ann_bob", lastTree(app).gameTitle);
    assertEquals(GameTree.WIN_VAL, GameTreeModelTest.valAtEnd(lastTree(app)));
    // One starting frame plus five imports.
    assertEquals(6, app.getFrameVec().size());
  }

  // A bad record of every format is reported in the log window, and no frame opens.
  @Test
  public void badRecordsAreReportedInTheLog() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    String[][] bad = { { "simple", "1.z99" }, { "LGSGF", "(;FF[4]SZ[11];B[cd" }, { "SGF", "(;FF[4];B[C4](W" },
        { "Playsite", "no history here" }, { "PBeM", PBEM.replace("2 D4", "2 Q4") } };
    for (String[] b : bad) {
      // Only the log text added by this import is searched for "ERROR".
      int before = log(app).length();
      importText(f, b[1], b[0], "Single game", "(automatic)");
      assertTrue(b[0] + ": " + log(app).substring(before), log(app).substring(before).contains("ERROR"));
    }
    // None of the bad records opened a frame.
    assertEquals(1, app.getFrameVec().size());
  }

  // Misc > Dump SGF (test) to standard output; Save as SGF (test), which Import (SGF) reads back whole.
  @Test
  public void sgfDumpSaveAndImport() throws Exception {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    play(f, "c2", "d4", "e5");
    f.back();
    play(f, "f6");
    // The win is set at the current node, the end of the F6 variation.
    press(f, "Vertical wins");
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    java.io.PrintStream stdout = System.out;
    // Standard output is swapped for a buffer to catch the dump; the finally block puts it back
    // even if the menu action throws.
    System.setOut(new java.io.PrintStream(out));
    try {
      menu(f, "Dump SGF (test)");
    } finally {
      System.setOut(stdout);
    }
    // The "(" after W[D4] shows that the variation branch is written.
    assertTrue(out.toString(), out.toString().contains(";B[C2];W[D4]("));

    File file = new File(tmp.getRoot(), "tree.sgf");
    // The answer is set up before the menu item, because saving waits inside a modal file dialog.
    answerFileDialog(file);
    menu(f, "Save as SGF (test)");
    importText(f, new String(java.nio.file.Files.readAllBytes(file.toPath())), "SGF", "Single game", "(automatic)");
    GameTree read = lastTree(app);
    assertEquals(2, read.treeStats1().ntwigs);
    assertEquals(f.gameTree().treeStats1().nnodes, read.treeStats1().nnodes);
    GameTreeCursor c = read.newCursor();
    assertEquals("[C2, D4, F6]", read.forwardDefaultToEnd(c).toString());
    assertEquals(GameTree.WIN_VAL, read.getVal(c));
  }

  /**
   * Every pixel is scanned row by row, and the first one inside the cell is returned, moved 3
   * pixels inward as clickHex does.
   */
  static java.awt.Point pixelOf(HexBoardCanvas3 b, int hx, int hy) {
    for (int y = 0; y < b.getHeight(); y++)
      for (int x = 0; x < b.getWidth(); x++) {
        HexBoardCanvas3.intPt p = b.ptToHex(x, y);
        if (p.x == hx && p.y == hy) return new java.awt.Point(x + 3, y + 3);
      }
    throw new AssertionError("not on the board");
  }

  static String cellAt(HexBoardCanvas3 b, java.awt.Point p) {
    HexBoardCanvas3.intPt h = b.ptToHex(p.x, p.y);
    return h.x + "," + h.y;
  }

  // The Board menu: Rotate Board, Flip Board (win button names follow), Rotate / Flip Grid
  // Labels, Show Grid Labels, Show Move Numbers, Non-funky Hexes.
  @Test
  public void boardMenu() throws Exception {
    GameTreeFrame f = frame(new HexGameTreeApp(false), 0);
    HexGameUI ui = (HexGameUI) f.gameUI;
    HexBoardCanvas3 b = (HexBoardCanvas3) ui.getComponent();
    java.awt.Point c2 = pixelOf(b, 2, 1);
    menu(f, "Rotate Board");
    // On this board a rotation maps (x, y) to (12 - x, 12 - y), so (2, 1) becomes (10, 11).
    assertEquals("10,11", cellAt(b, c2));
    menu(f, "Rotate Board");
    menu(f, "Flip Board");
    // A second rotation undoes the first, and the flip then swaps the coordinates: (2, 1) becomes
    // (1, 2).
    assertEquals("1,2", cellAt(b, c2));
    assertEquals("Horizontal wins", f.p1WinButton.getLabel());
    assertEquals("Vertical advantage", f.p2FavButton.getLabel());

    Object label = ((java.util.Vector[]) field(b, "boardThings"))[HexBoardCanvas3.GRIDLABELS].elementAt(0);
    // The first grid label sits off the board at (-1, 0); rotating gives (12 + 1, 12 - 0) = (13,
    // 12), and flipping swaps that to (12, 13).
    assertEquals("-1,0", field(label, "hx") + "," + field(label, "hy"));
    menu(f, "Rotate Grid Labels");
    assertEquals("13,12", field(label, "hx") + "," + field(label, "hy"));
    menu(f, "Flip Grid Labels");
    assertEquals("12,13", field(label, "hx") + "," + field(label, "hy"));
    menu(f, "Show Grid Labels");
    menu(f, "Show Move Numbers");
    menu(f, "Non-funky Hexes");
    assertTrue(ui.gridLabels() && ui.moveNumbers() && ui.nonFunkyHexes());
  }

  // File > New board of size...: a new frame, or in place when the frame is empty.
  @Test
  public void newBoardOfSize() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    // The frame is still empty, so the 9 board replaces it in place and no frame is added.
    menu(f, "New board of size...", "9");
    assertEquals(1, app.getFrameVec().size());
    assertEquals(9, ((HexGameUI) f.gameUI).boardSize());
    play(f, "c2");
    // After a move the frame is kept and a new frame takes size 24.
    menu(f, "New board of size...", "24");
    assertEquals(24, ((HexGameTree) frame(app, 1).gameTree()).getSize());
    assertEquals(9, ((HexGameTree) f.gameTree()).getSize());
  }

  // Misc > Make Current Board Default: size, move numbers, grid labels, non-funky hexes and
  // colours; new frames and the next start use them.
  @Test
  public void boardDefaultsAreUsedByNewFramesAndTheNextStart() {
    new File("hex_prefs").delete();
    try {
      HexGameTreeApp app = new HexGameTreeApp(true);
      GameTreeFrame f = frame(app, 0);
      menu(f, "New board of size...", "9");
      menu(f, "Show Move Numbers");
      menu(f, "Show Grid Labels");
      menu(f, "Non-funky Hexes");
      menu(f, "Adjust Colors...");
      // Scrollbar 1 sets the green part of colour 0 to 7.
      drag(component(window(KWCCPTestFrame3.class), Scrollbar.class, 1), 7);
      menu(f, "Make Current Board Default");
      menu(f, "New Frame");
      assertEquals(9, ((HexGameUI) frame(app, 1).gameUI).boardSize());
      // A second app that reads the preference file, as the next start would, must show every
      // saved default.
      HexGameUI ui = (HexGameUI) frame(new HexGameTreeApp(true), 0).gameUI;
      assertEquals(9, ui.boardSize());
      assertTrue(ui.moveNumbers() && ui.gridLabels() && ui.nonFunkyHexes());
      assertEquals(7, ((HexBoardCanvas3) ui.getComponent()).colors()[0].getGreen());
    } finally {
      new File("hex_prefs").delete();
    }
  }
}
