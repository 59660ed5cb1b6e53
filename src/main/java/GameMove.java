import java.io.DataOutputStream;
import java.io.IOException;

/** This interface represents a move in a game, so that Jgame
 * can record a sequence of such moves to do the game tree.
 */
public interface GameMove
{
	public GameMove duplicate();
	/**
	 * Takes a GameMove, so it overloads rather than overrides Object.equals; collections calling
	 * equals(Object) won't use it.
	 */
	public boolean equals(GameMove mm);
	public void writeTo(DataOutputStream dos) throws IOException;
	public String toString();
	/** Same as toString, but with x and y swapped if flipped is true. */
	public String toString(boolean flipped);
}
