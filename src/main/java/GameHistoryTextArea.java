/*
 * A monospaced TextArea that lists game moves two per line as a GameListener, using the same
 * stored list of formatted strings as GameHistoryFrame. Forward moves are appended to the text.
 * Undo and reset truncate the list and rebuild the text from the header.
 */
import java.awt.Font;
import java.awt.TextArea;
import java.util.Vector;

/** This is a simple class that displays the moves of a game
 * in a monospaced font. */
public class GameHistoryTextArea extends TextArea implements GameListener {
	/**
	 * Passed to each move's toString(flipped) when its line is formatted. Lines already stored
	 * keep the form they were built with.
	 */
	private boolean flipped=false;
	public boolean isFlipped() {return flipped;}
	public void setFlipped(boolean ff) {flipped=ff;}
	
  private static final long serialVersionUID = 1L;
  private Vector moveStrings;
  private String totalString;
  private String headerString;
  private int nmoves;
  private byte[] spaceBuf;
  private int colWidth;

  public GameHistoryTextArea(int columns, int rows, int cw) {
    super(rows,columns);
    moveStrings = new Vector();
    nmoves = 0;
    colWidth = cw;
    // Clamped to 4..50 so spaceBuf, sized colWidth-3, always holds at least one space.
    if(colWidth<4) colWidth=4;
    if(colWidth>50) colWidth=50;
    spaceBuf = new byte[colWidth-3];
    for(int i=0; i<spaceBuf.length; i++)
      spaceBuf[i] = ' ';

    // A monospaced font is needed so the space padding lines up the second column.
    setFont(new Font("Monospaced",Font.PLAIN,12));
    headerString = "\n-----\n";
    totalString = headerString;
    setText(totalString);
  }

  private String numMoveString(int nm, GameMove m) {
    String ret;
    // With flipped set, a HexGameMove at x=2, y=3 prints as "D3" instead of "C4". Odd moves are
    // padded to colWidth and even moves end the line.
    ret = (nmoves < 10 ? " " : "") + String.valueOf(nmoves) + ". " + m.toString(flipped);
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
    setText(totalString);
  }

  public void makeMove(GameMove m) {
    nmoves++;
    String x = numMoveString(nmoves, m);
    moveStrings.addElement(x);
    totalString = totalString + x;
    append(x);
  }

  public void unmakeMove(GameMove m) {
    nmoves--;
    // Truncating to the new count removes the last stored line, and redo rebuilds the text.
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
    setText(totalString);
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

  /**
   * Resets to the header, then lists the given moves as one batch.
   */
  public void newPosition(Vector moves) {
    backToStart();
    makeMoves(moves);
  }
}
