/*
 * A Twixt move with only a peg's column, row and color and no links. writeTo emits a length short
 * of 3 and then three bytes, and readGameMove uses that length to tell this form from the long
 * one. It reports null link arrays and never sets the pbem flag. Text and reflection follow the
 * long move's coordinate rules, but reflectH has no x = -3 exception.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public class TwixtGameMoveShort implements TwixtGameMove
{
  private int x, y, color;

  public TwixtGameMoveShort()
  {
    x=y=color=-1;
  }
  public TwixtGameMoveShort(int xx, int yy, int cc)
  {
    x=xx; y=yy; color=cc;
  }
  public TwixtGameMoveShort(TwixtGameMoveShort m)
  {
    if (m!=null) { x=m.x; y=m.y; color=m.color; }
    else { x=y=color=-1; }
  }
  public boolean equals(GameMove mm)
  {
    TwixtGameMove m0=(TwixtGameMove)mm;
    // Against a long move the answer is always false; a move of another game fails the cast.
    if (m0.isLong()) return false;
    else
    {
      TwixtGameMoveShort m=(TwixtGameMoveShort)m0;
      if ((x==m.x) && (y==m.y) && (color==m.color)) return true;
      else return false;
    }
  }
  public GameMove duplicate()
  {
    return new TwixtGameMoveShort(x,y,color);
  }

  public void writeTo(DataOutputStream dos)
    throws IOException
  {
    dos.writeShort(3);
    dos.writeByte((byte)x);
    dos.writeByte((byte)y);
    dos.writeByte((byte)color);
  }

  public String toString() { return toString(false); }

  public String toString(boolean flipped)
  {
    byte[] buf1=new byte[1];

    int xx=x,yy=y;
    if (flipped) { xx=y; yy=x; }

    buf1[0]=(byte)('A'+xx%26);
    String ret=new String(buf1);

    if (xx>=26)
    {
      int x1=(xx/26)-1;
      buf1[0]=(byte)('A'+x1);
      ret=new String(buf1)+ret;
    }
    ret+=(yy+1);

    return ret;
  }

  public boolean isLong() { return false; }

  public boolean pbemPlusNull() { return false; }

  public TwixtLink[] removedLinks() { return null; }
  public TwixtLink[] addedLinks() { return null; }

  public int px() { return x; }
  public int py() { return y; }
  public int color() { return color; }

  public void reflectH(int bs)
  {
    x=bs-1-x;
  }

  public void reflectV(int bs)
  {
    y=bs-1-y;
  }
}
