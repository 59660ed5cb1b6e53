/*
 * Callbacks for a move made or undone, batches of moves, a return to the start, or a new position.
 */
import java.util.Vector;

public interface GameListener {
  public void makeMove(GameMove m);
  public void unmakeMove(GameMove m);
  public void makeMoves(Vector moves);
  public void unmakeMoves(Vector moves);
  public void backToStart();
  public void newPosition(Vector moves);
}
