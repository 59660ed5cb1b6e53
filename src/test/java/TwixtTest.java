import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

/** The Twixt program's own faults: replay moves, the DB UI's indicator, default size and layout. */
public class TwixtTest extends GuiTestSupport {

  // Job 30 with a replay move (x = -3, as Import Twixteus file... stores it): it stays a replay move.
  @Test
  public void reflectingKeepsAReplayMove() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    f.makeMove(new TwixtGameMoveShort(2, 3, 1));
    f.makeMove(new TwixtGameMoveLong(-3, 5, 2, false, new TwixtLink[0], new TwixtLink[0]));
    f.backToStart();
    menu(f, "Reflect current node horizontally");
    f.fwdDefaultToEnd();
    assertEquals(-3, ((TwixtGameMove) f.gameTree().currentMove(f.getCurrentNode())).px());
    assertEquals(2, f.getCurrentNode().numMoves());
  }

  // Job 28: the DB UI outlines the bar for an advantage, where it fills it for a win.
  @Test
  public void dbAdvantageIndicatorIsNotAWin() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    menu(f, "DB");
    f.makeMove(new TwixtGameMoveShort(2, 3, 1));
    press(f, f.p1Name + " wins");
    BufferedImage win = snapshot(f.gameUI.getComponent());
    press(f, f.p1Name + " advantage");
    BufferedImage adv = snapshot(f.gameUI.getComponent());
    assertTrue(differ(win, adv) > 100);
  }

  // Job 28: DB UI, Board > Make Current Board Default: new boards get its size.
  @Test
  public void dbDefaultSizeIsTheSizeOfNewBoards() {
    TwixtGameTreeApp app = new TwixtGameTreeApp(false);
    GameTreeFrame f = frame(app, 0);
    menu(f, "DB");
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
    f.setSize(1400, 1100);
    f.validate();
    f.setSize(600, 500);
    f.validate();
    assertTrue(f.commentTA.getHeight() >= f.commentTA.getPreferredSize().height);
  }

  // Job 26: Board > Board Appearance...: the hole-size slider reaches its maximum.
  @Test
  public void holeSizeSliderReachesItsMaximum() {
    GameTreeFrame f = frame(new TwixtGameTreeApp(false), 0);
    menu(f, "Board Appearance...");
    KWDoubleSliderPanel hole = component(window(TwixtGameUI.AppearanceFrame.class), KWDoubleSliderPanel.class, 0);
    drag(component(hole, java.awt.Scrollbar.class, 0), 40);
    assertEquals(0.4, ((TwixtBoardCanvas1) f.gameUI.getComponent()).getHoleSize(), 1e-9);
  }
}
