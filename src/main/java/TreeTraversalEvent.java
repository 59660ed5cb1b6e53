/*
 * Record of one navigation step: a type code plus a single move, one move list, or two lists.
 */
import java.util.Vector;

public class TreeTraversalEvent {
    public int type;
    public GameMove move;
    public Vector moves;
    public Vector moves2;
    
    public TreeTraversalEvent(int tt, GameMove mm) {
	type = tt;
	move = mm;
    }

    public TreeTraversalEvent(int tt, Vector mms) {
	type = tt;
	moves = mms;
    }

    public TreeTraversalEvent(int tt, Vector mms, Vector mms2) {
	type = tt;
	moves = mms;
	moves2 = mms2;
    }
}
