/*
 * Wraps a GameMove in an AWT event with id -1, tagged with its source.
 */
import java.awt.AWTEvent;

public class GameEvent extends AWTEvent
{
  private static final long serialVersionUID = 1L;
  public GameMove move;

  public GameEvent(Object source, GameMove m) {
    super(source, -1);
    move = m;
  }
  public String paramString() {
    return super.paramString() + "[game move]";
  }
}
