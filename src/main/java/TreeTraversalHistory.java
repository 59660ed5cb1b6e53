import java.util.Vector;

/**
 * Listens to game navigation and keeps a back-and-forward history of traversal events, together
 * with the current path of moves from the game start in bmoves. Each callback drops any events
 * after the cursor ittevent before appending its own, like browser history. back and forward only
 * move the cursor and return events for the caller to replay. setIgnoreNext(true) makes the next
 * callback skip recording while still updating bmoves, which lets a replayed step avoid cutting
 * off the forward history.
 */
public class TreeTraversalHistory implements GameListener {
    /**
     * Type codes stored in TreeTraversalEvent.type, one for each callback.
     */
    public static final int MM  = 6;
    public static final int UMM = 1;
    public static final int MMS = 2;
    public static final int UMMS = 3;
    public static final int BTS = 4;
    public static final int NP  = 5;

    private Vector ttevents;
    private Vector bmoves;   // moves from beginning of game
    private int ittevent;
    private boolean ignoreNext;

    public TreeTraversalHistory() {
	ttevents = new Vector();
	bmoves = new Vector();
	ittevent = 0;
	ignoreNext = false;
    }

    public void makeMove (GameMove m) {
	if (ignoreNext) {
	    ignoreNext = false;
	} else {
	    // setSize drops events past the cursor. For example, with 5 events and ittevent at 3 after
	    // two back calls, a new move leaves events 0 to 2 plus the new one, and ittevent becomes
	    // 4.
	    ttevents.setSize(ittevent);
	    ttevents.addElement(new TreeTraversalEvent(MM, m));
	    ++ittevent;
	}
	bmoves.addElement(m);
    }

    public void unmakeMove (GameMove m) {
	
	if (ignoreNext) {
	    ignoreNext = false;
	} else {
	    ttevents.setSize(ittevent);
	    ttevents.addElement(new TreeTraversalEvent(UMM, m));
	    ++ittevent;
	}
	bmoves.setSize(bmoves.size() - 1);
    }

    public void makeMoves (Vector moves) {
	if (ignoreNext) {
	    ignoreNext = false;
	} else {
	    ttevents.setSize(ittevent);
	    ttevents.addElement(new TreeTraversalEvent(MMS, moves));
	    ++ittevent;
	}
	addMoves(moves);
    }

    public void unmakeMoves (Vector moves) {
	if (ignoreNext) {
	    ignoreNext = false;
	} else {
	    ttevents.setSize(ittevent);
	    ttevents.addElement(new TreeTraversalEvent(UMMS, moves));
	    ++ittevent;
	}
	bmoves.setSize(bmoves.size() - moves.size());
    }

    public void backToStart() {
	if (ignoreNext) {
	    ignoreNext = false;
	} else {
	    ttevents.setSize(ittevent);
	    // The path is copied because bmoves is emptied right after; the copy lets this step be
	    // undone by restoring those moves.
	    ttevents.addElement(new TreeTraversalEvent(BTS, (Vector) (bmoves.clone())));
	    ++ittevent;
	}
	bmoves.setSize(0);
    }

    public void newPosition (Vector moves) {
	if (ignoreNext) {
	    ignoreNext = false;
	} else {
	    ttevents.setSize(ittevent);
	    // The event stores both the new moves and a copy of the path being replaced.
	    ttevents.addElement(new TreeTraversalEvent(NP, moves,
						       (Vector) (bmoves.clone())));
	    ++ittevent;
	}
	bmoves.setSize(0);
	addMoves(moves);
    }

    private void addMoves(Vector moves) {
	for (int i = 0; i < moves.size(); ++i) {
	    bmoves.addElement(moves.elementAt(i));
	}
    }

    /**
     * Moves the cursor back one and returns that event, or returns null at the start of the
     * history.
     */
    public TreeTraversalEvent back() {
	if (ittevent == 0) {
	    return null;
	} else {
	    return (TreeTraversalEvent) ttevents.elementAt(--ittevent);
	}
    }

    /**
     * Returns the event at the cursor and advances past it, or returns null when no later events
     * remain.
     */
    public TreeTraversalEvent forward() {
	if (ittevent == ttevents.size()) {
	    return null;
	} else {
	    return (TreeTraversalEvent) ttevents.elementAt(ittevent++);
	}
    }

    public void setIgnoreNext(boolean ig) {
	ignoreNext = ig;
    }
}
