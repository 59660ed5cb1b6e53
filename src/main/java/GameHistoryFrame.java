/*
 * Keeps a numbered, two-column listing of game moves in the text area inherited from KWTextFrame,
 * acting as a GameListener. Each move is formatted once and stored in moveStrings. Forward moves
 * add to the shown text, while undo and reset truncate the stored list and rebuild the whole text
 * from the header.
 */
import java.util.Vector;

/** This is a simple class that displays the moves of a game. */
public class GameHistoryFrame extends KWTextFrame implements GameListener
{
  private static final long serialVersionUID = 1L;
  private Vector moveStrings;
  private String totalString;
  private String headerString;
  private int nmoves;
  private byte[] spaceBuf;
  private int colWidth;

  public GameHistoryFrame(String title, int columns, int rows, int cw) {
    super(title,columns,rows,false,false);
    moveStrings = new Vector();
    nmoves = 0;
    colWidth = cw;
    // Clamped to 4..50 so spaceBuf, sized colWidth-3, always holds at least one space.
    if(colWidth<4) colWidth=4;
    if(colWidth>50) colWidth=50;
    spaceBuf = new byte[colWidth-3];
    for(int i=0; i<spaceBuf.length; i++)
      spaceBuf[i] = ' ';

    headerString = "\n-----\n";
    totalString = headerString;
    ta.setText(totalString);
  }

  private String numMoveString(int nm, GameMove m) {
    String ret;
    // Numbers below 10 get a leading space so " 9. " and "10. " line up. The prefix is therefore
    // at least four characters, so colWidth-3 spaces always cover the padding.
    ret = (nmoves < 10 ? " " : "") + String.valueOf(nmoves) + ". " + m.toString();
    // Odd moves are padded to colWidth and even moves end the line. With colWidth 10, move 3 "C4"
    // gives " 3. C4" plus four spaces, and move 4 follows on the same line.
    if(nmoves%2 == 0)
      ret = ret + "\n";
    else {
      int ll = ret.length();
      if(ll < colWidth)
        ret = ret + new String(spaceBuf,0,colWidth-ll);
      else
        ret = ret + " ";
    }
    return ret;
  }

  private void redo() {
    totalString = headerString;
    for(int i=0; i<moveStrings.size(); i++)
      totalString = totalString + (String) moveStrings.elementAt(i);
    ta.setText(totalString);
  }

  public void makeMove(GameMove m) {
    nmoves++;
    String x = numMoveString(nmoves, m);
    moveStrings.addElement(x);
    totalString = totalString + x;
    ta.append(x);
  }

  public void unmakeMove(GameMove m) {
    nmoves--;
    // setSize drops the trailing strings, so the list keeps one entry per counted move.
    moveStrings.setSize(nmoves);
    redo();
  }

  public void makeMoves(Vector moves) {
    for(int i=0; i<moves.size(); i++) {
      GameMove m = (GameMove) moves.elementAt(i);
      nmoves++;
      String x = numMoveString(nmoves, m);
      moveStrings.addElement(x);
      totalString = totalString + x;
    }
    // The text is set once after the loop rather than appended move by move.
    ta.setText(totalString);
  }

  public void unmakeMoves(Vector moves) {
    nmoves -= moves.size();
    moveStrings.setSize(nmoves);
    redo();
  }

  public void backToStart() {
    nmoves = 0;
    moveStrings.setSize(nmoves);
    redo();
  }

  public void newPosition(Vector moves) {
    backToStart();
    makeMoves(moves);
  }
}
