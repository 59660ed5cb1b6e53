import java.util.Vector;

public class GameTreeCursor
{
  /**
   * Element 0 is the root; the last element is the current node.
   */
  public Vector moves; // is a vec of GameTreeNode

  public GameTreeCursor(GameTreeNode nn) {
    moves = new Vector();
    moves.addElement(nn);
  }

  /**
   * Uses the given vector as is, so later changes are shared with the caller.
   */
  public GameTreeCursor(Vector mm) {
    moves = mm;
  }

  public void backOneMove() {
    int ss = moves.size();
    // Can remove the root too; an empty cursor then throws from currentNode.
    if(ss>0)
      moves.setSize(ss-1);
  }

  public void forwardOneMove(GameTreeNode nn) {
    moves.addElement(nn);
  }

  /**
   * Vector clone is shallow: the path is separate, the nodes are shared.
   */
  public GameTreeCursor duplicate() {
    return new GameTreeCursor((Vector) moves.clone());
  }

  public GameTreeNode currentNode() {
    return (GameTreeNode) moves.lastElement();
  }

  public GameTreeNode previousNode() {
    int xx = moves.size()-2;
    return (xx>=0 ? (GameTreeNode) moves.elementAt(xx) : null);
  }

  /** this doesn't count any initial placements */
  public boolean p1sturn() {
    // At the root (size 1) it is player 1's turn; it alternates with each move.
    if(moves.size()%2 == 1)
      return true;
    return false;
  }

  /** this doesn't count any initial placement */
  public int numMoves() {
    return moves.size() - 1; // assume there's a root here...
  }

  /**
   * True only with just the root on the path.
   */
  public boolean atRoot() {
    if(moves.size() == 1)
      return true;
    return false;
  }
}
