import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The rules of the game tree that the programs rest on: results, copies, main line, file formats. */
public class GameTreeModelTest extends GuiTestSupport {

  static int valAtEnd(GameTree t) {
    GameTreeCursor c = t.newCursor();
    t.forwardDefaultToEnd(c);
    return t.getVal(c);
  }

  // Simple format: resign and forfeit are a loss for the player to move, at the last move.
  @Test
  public void resignAndForfeitRecordALossForThePlayerToMove() throws Exception {
    assertEquals(GameTree.WIN_VAL, valAtEnd(HexTextParser.simple2Htree("1.a9 2.i5 3.g6 4.resign", 13)));
    assertEquals(-GameTree.WIN_VAL, valAtEnd(TwixtTextParser.simple2TGTree("1.c3 2.d4 3.forfeit", 24)));
  }

  // File > Copy Subtree to New Frame: the copy is the changed tree, the source is untouched.
  @Test
  public void copySubtreeMarksOnlyTheCopyChanged() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    play(f, "c2", "d4");
    f.gameTree().setChanged(false);
    menu(f, "Copy Subtree to New Frame");
    f.back();
    menu(f, "Copy Subtree to New Frame");
    f.backToStart();
    menu(f, "Copy Subtree to New Frame");
    assertFalse(f.gameTree().hasChanged());
    for (int i = 1; i <= 3; i++) assertTrue(frame(app, i).gameTree().hasChanged());
  }

  // Misc > Copy diff tree to new frame..., then Rotate current node in the copy: the source keeps its moves.
  @Test
  public void copiesHoldTheirOwnMoves() {
    HexGameTreeApp app = new HexGameTreeApp(false);
    GameTreeFrame src = frame(app, 0);
    play(src, "c2", "d4", "e5");
    app.newFrame();
    answer("<-- Choose this one", 1);
    menu(src, "Copy diff tree to new frame...");
    GameTreeFrame copy = frame(app, 2);
    copy.defaultForward();
    menu(copy, "Rotate current node");
    copy.fwdDefaultToEnd();
    assertEquals("K12 J10 I9", line(copy));
    assertEquals("C2 D4 E5", line(src));
  }

  // A copied or merged tree keeps its main line, in memory and through a save and an open.
  @Test
  public void copiesAndSavedMergesKeepTheMainLine() throws Exception {
    HexGameTree a = HexTextParser.simple2Htree("a1 b2 c3", 13);
    GameTreeCursor c = a.newCursor();
    a.forwardDefaultToEnd(c);
    a.makeXNodeGameToRoot(c);
    GameTree copy = a.copySubTree(a.newCursor());
    assertEquals(3, copy.forwardToGEnd(copy.newCursor()).size());

    HexGameTree b = HexTextParser.simple2Htree("a1 d4", 13);
    GameTreeCursor cb = b.newCursor();
    b.forwardDefaultToEnd(cb);
    b.makeXNodeGameToRoot(cb);
    a.merge(b);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    a.write(new DataOutputStream(bytes));
    HexGameTree read = new HexGameTree(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    GameTreeCursor cr = read.newCursor();
    read.forwardToGEnd(cr);
    assertEquals("[A1, B2, C3]", read.movesOnBoardF(cr).toString());
  }

  // Misc > Save as SGF (test), read back with Import (SGF): the root's comment comes back.
  @Test
  public void sgfKeepsTheRootComment() throws Exception {
    HexGameTree t = HexTextParser.simple2Htree("a1 b2", 13);
    t.setComment("opening notes", t.newCursor());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    t.writeSGF(new DataOutputStream(bytes));
    HexGameTree read = new HexGameTree(5);
    read.readFromSGF(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals("opening notes", read.getComment(read.newCursor()));
    assertEquals(2, read.forwardDefaultToEnd(read.newCursor()).size());
  }

  // Playsite, multiple games: a later game with no winner keeps the result of an earlier one.
  @Test
  public void playsiteGameWithoutWinnerKeepsEarlierResult() throws Exception {
    String won = "---HISTORY---\nann bob\n 1. A1\n 2. B2\nann wins.\n";
    String open = "---HISTORY---\nann bob\n 1. A1\n 2. B2\n\n";
    assertEquals(GameTree.WIN_VAL, valAtEnd(HexTextParser.playsite2Htree(won + open, true, 0)));
  }

  static byte[] written(GameTree t) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    t.write(new DataOutputStream(bytes));
    return bytes.toByteArray();
  }

  // The native format keeps moves, variations, comments, values and the point of view.
  @Test
  public void nativeFilesKeepTheWholeTree() throws Exception {
    HexGameTree hex = HexTextParser.simple2Htree("a1 b2 c3", 11);
    GameTreeCursor c = hex.newCursor();
    hex.forwardDefaultToEnd(c);
    hex.setVal(-GameTree.WIN_VAL, c);
    hex.setComment("lost", c);
    hex.goBack(c);
    hex.makeMove(new HexGameMove("k11", 2), c);
    hex.pointOfView = 2;
    HexGameTree h2 = new HexGameTree(new DataInputStream(new ByteArrayInputStream(written(hex))));
    assertEquals(11, h2.getSize());
    assertEquals(2, h2.pointOfView);
    assertEquals(2, h2.treeStats1().ntwigs);
    GameTreeCursor c2 = h2.newCursor();
    h2.makeMove(new HexGameMove("a1", 1), c2);
    h2.makeMove(new HexGameMove("b2", 2), c2);
    h2.makeMove(new HexGameMove("c3", 1), c2);
    assertEquals("lost", h2.getComment(c2));
    assertEquals(-GameTree.WIN_VAL, h2.getVal(c2));

    TwixtGameTree tw = new TwixtGameTree(24);
    GameTreeCursor t = tw.newCursor();
    tw.makeMove(new TwixtGameMoveShort(5, 5, 1), t);
    tw.makeMove(new TwixtGameMoveShort(15, 15, 2), t);
    TwixtGameMoveLong long3 = new TwixtGameMoveLong(6, 7, 1, false,
        new TwixtLink[] { new TwixtLink(5, 7, 0, 1) }, new TwixtLink[] { new TwixtLink(6, 7, 1, 1) });
    tw.makeMove(long3, t);
    TwixtGameTree tw2 = new TwixtGameTree(new DataInputStream(new ByteArrayInputStream(written(tw))));
    java.util.Vector moves = tw2.forwardDefaultToEnd(tw2.newCursor());
    assertEquals(3, moves.size());
    assertTrue(((GameMove) moves.elementAt(1)).equals(new TwixtGameMoveShort(15, 15, 2)));
    assertTrue(((GameMove) moves.elementAt(2)).equals(long3));
  }

  // A diff tree holds just the lines that the new tree adds.
  @Test
  public void diffHoldsOnlyTheNewLines() throws Exception {
    HexGameTree old = HexTextParser.simple2Htree("a1 b1", 11);
    HexGameTree now = HexTextParser.simple2Htree("a1 b1", 11);
    now.merge(HexTextParser.simple2Htree("a1 c1 e1", 11));
    now.merge(HexTextParser.simple2Htree("d1", 11));
    GameTree diff = GameTree.treeDiff(old, now);
    assertEquals(2, diff.treeStats1().ntwigs);
    GameTreeCursor c = diff.newCursor();
    diff.gotoNextTwigWrap(c);
    assertEquals("[A1, C1, E1]", diff.movesOnBoardF(c).toString());
    diff.gotoNextTwigWrap(c);
    assertEquals("[D1]", diff.movesOnBoardF(c).toString());
  }

  // The preference file keeps what was set; an unreadable one is reported and keeps the old values.
  @Test
  public void preferenceFileRoundTrip() throws Exception {
    java.io.File file = java.io.File.createTempFile("prefs", null);
    file.deleteOnExit();
    final StringBuffer errors = new StringBuffer();
    ErrorReporter er = s -> errors.append(s);
    MessageDisplayer md = new MessageDisplayer() {
      public void showMessageFront(String s) { }
      public void showMessageBack(String s) { }
    };
    KWPrefsThing p = new KWPrefsThing(file.getPath(), er, md);
    p.setPref("bdsize", 17);
    p.setPref("boardColors", new java.awt.Color[] { java.awt.Color.red });
    p.setPref("frameBounds", new java.awt.Rectangle(1, 2, 300, 400));
    assertTrue(p.savePrefs());
    KWPrefsThing q = new KWPrefsThing(file.getPath(), er, md);
    assertTrue(q.readPrefs());
    assertEquals(17, q.getPref("bdsize"));
    assertEquals(java.awt.Color.red, ((java.awt.Color[]) q.getPref("boardColors"))[0]);
    assertEquals(new java.awt.Rectangle(1, 2, 300, 400), q.getPref("frameBounds"));

    java.nio.file.Files.write(file.toPath(), "not a preference file".getBytes());
    assertFalse(q.readPrefs());
    assertTrue(errors.toString(), errors.toString().contains("KWPrefsThing"));
    assertEquals(17, q.getPref("bdsize"));
  }
}
