/**
 * Receives move, back-to-move and player-name-change events from a game UI.
 */
public interface GameUIListener
{
  public void moveMade(GameEvent e);
  public void backToMove(GameEvent e);
  public void namesChanged(PlayerNameEvent e);
}
