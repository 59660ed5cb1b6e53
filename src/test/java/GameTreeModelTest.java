import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The rules of the game tree that the jobs rest on: results, copies, main line, file formats. */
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

  // Job 23: Misc > Copy diff tree to new frame..., then Rotate current node in the copy: the source keeps its moves.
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
}
