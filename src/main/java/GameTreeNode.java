import java.util.Vector;

/** This is a node in the game tree.  It contains the move involved,
 * a comment, and some info used during processing. It has a tree structure.
 */
public class GameTreeNode {
  public GameMove move;
  public GameTreeNode prev;
  /** points to the "main game" next node.  If this is null, then this node must be the last node of the
      game.*/
  public GameTreeNode gnext;
  /** Points to all of the next moves.
      If this is empty, then this node must be the last node of the game. */
  public Vector next;
  public String comment;	// if null, no comment on this node
  /** true if this node is part of the last game processed. */
  public boolean isGameNode;
  /** value of the node.  Typically the value of the whole branch for stipulation, or the value
      of the node if terminal. */
  public int stipVal;
  public int compVal;

  /**
   * No parent and no move; used for roots and by shallowCopy1.
   */
  public GameTreeNode() { this(null,null,GameTree.UNDEF_VAL); }

  public GameTreeNode(GameTreeNode parent, GameMove mm, int val) {
    move = mm;
    prev = parent;
    gnext = null;
    next = null;
    isGameNode = false;
    comment = null;
    stipVal = val;
    compVal = 0;
  }

  /** This makes a sort of mini-copy without any links to other nodes. */
  public GameTreeNode shallowCopy1() {
    GameTreeNode ret = new GameTreeNode();
    ret.move = (move == null) ? null : move.duplicate();
    ret.comment = comment;
    ret.isGameNode = isGameNode;
    ret.stipVal = stipVal;
    ret.compVal = compVal;
    return ret;
  }
}
