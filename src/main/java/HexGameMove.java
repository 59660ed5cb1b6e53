/*
 * A Hex move holding column x, row y and color. It is read from and printed as names like "A2",
 * and serialized as a length-prefixed record.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public class HexGameMove implements GameMove {
  public int x,y;
  /** The player color, kept as a plain int. It is 1 or 2 for Hex.  */
  public int color;

  public HexGameMove() { x=-1; y=-1; color=-1; }
  public HexGameMove(int xx, int yy, int cc) { x=xx; y=yy; color=cc; }
  public HexGameMove(HexGameMove m) {
    if(m!=null) {
      x=m.x; y=m.y; color=m.color;
    }
    else {
      x=-1; y=-1; color=-1;
    }
  }

  public HexGameMove(String s, int cc) { // process an "A2" type move
    color = cc;
    byte[] ba = s.getBytes();
    // Letters build x in base 26 starting from -1, and digits build y, which is then made
    // zero-based. "B3" gives x=1, y=2, and "AA1" gives x=26, y=0. Other characters are skipped.
    x=-1; y=0;
    for(int i=0; i<ba.length; i++) {
      int b = ba[i];
      if(b >= '0' && b <= '9')
        y=10*y+(b-'0');
      if(b >= 'A' && b <= 'Z')
        x=26*(x+1)+(b-'A');
      if(b >= 'a' && b <= 'z')
        x=26*(x+1)+(b-'a');
    }
    y--;
  }

  @Override
  public boolean equals(GameMove mm) {
    // Compares all three fields, and the cast needs the argument to be a HexGameMove.
    HexGameMove m = (HexGameMove) mm;
    if(x==m.x && y==m.y && color==m.color)
      return true;
    return false;
  }

  @Override
  public GameMove duplicate() {
    return new HexGameMove(x,y,color);
  }

  @Override
  public void writeTo(DataOutputStream dos) throws IOException {
    // The short 3 counts the bytes that follow, and each cast keeps only the low 8 bits.
    dos.writeShort(3);
    dos.writeByte((byte) x);
    dos.writeByte((byte) y);
    dos.writeByte((byte) color);
  }

  @Override
  public String toString()
  { return toString(false); }

  @Override
  public String toString(boolean flipped) {
    byte[] buf1 = new byte[1];
    String ret;
    int xx=x;
    int yy=y;
    if(flipped) { // reverse x,y
    	xx=y;
    	yy=x;
    }
    // Reverses the string constructor for up to two letters. xx=26 gives "A", then the prefix "A"
    // from 26/26-1, so "AA"; yy=0 appends 1.
    buf1[0] = (byte) ('A'+(xx%26));
    ret = new String(buf1);
    if(xx>=26) {
        int x1 = xx/26-1;
        buf1[0] = (byte) ('A'+x1);
        ret = new String(buf1) + ret;
    }
    ret += yy+1;
    return ret;
  }
}
