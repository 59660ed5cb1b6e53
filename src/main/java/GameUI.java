/*
 * Extends GameListener for components a GameTreeFrame can show. Besides move notifications, a UI
 * clears the board and marks next moves by outcome. It shows the last move and the turn, win and
 * favor indicators. It also accepts GameUIListeners and supplies its menus, player names and AWT
 * Component.
 */
import java.awt.Component;
import java.util.Vector;

/** This interface is implemented by any GameUI component which
 * can be shown in a GameTreeFrame.
 */
public interface GameUI extends GameListener {
  public void clearAll();
  public void clearAnnotations();
  public void showWinNM(GameMove move);
  public void showLoseNM(GameMove move);
  public void showUnknownNM(GameMove move);
  public void showTieNM(GameMove move);
  public void showFavorableNM(GameMove move);
  public void showUnfavorableNM(GameMove move);
  public void showLastMove(GameMove move);
  public void setTurnIndicator(int turn);
  public void setWinIndicator(int win);
  public void setFavIndicator(int fav);
  public void addGameUIListener(GameUIListener l);
  public void repaintBoard();
  public Vector getMenus();
  public String p1Name();
  public String p2Name();
  
  public Component getComponent();
}
