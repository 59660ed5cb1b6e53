/*
 * A Twixt move that holds a peg's column, row and color, the links the move removes and the links
 * it adds, and a flag that leaves the added links out of the text form. duplicate() goes through
 * the copy constructor, which builds new link arrays. equals compares the plain fields first and
 * then both link arrays, element by element in order. writeTo emits a length-prefixed record, and
 * toString, reflectH and reflectV apply the same coordinate change to the peg and to every link.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public class TwixtGameMoveLong implements TwixtGameMove
{
  private int x, y, color;
  private boolean pbemNull;
  private TwixtLink[] rlinks,alinks;

  public TwixtGameMoveLong()
  {
    // -1 marks an unset move, and the empty arrays let equals, writeTo and toString loop without
    // null checks.
    x=y=color=-1;
    pbemNull=false;
    rlinks=new TwixtLink[0];
    alinks=new TwixtLink[0];
  }
  public TwixtGameMoveLong(int xx, int yy, int cc,
			   boolean pp,
			   TwixtLink[] rl,TwixtLink[] al)
  {
    x=xx; y=yy; color=cc;
    pbemNull=pp;
    // The arrays are stored as passed, so the caller and this move share them, including any later
    // in-place reflection.
    rlinks=rl; alinks=al;
  }
  public TwixtGameMoveLong(TwixtGameMoveLong m)
  {
    if (m!=null)
    {
      x=m.x; y=m.y; color=m.color;
      pbemNull=m.pbemNull;
      // Each element goes through TwixtLink's copy constructor instead of sharing the source's
      // array.
      rlinks=new TwixtLink[m.rlinks.length];
      for (int ir=0;ir<rlinks.length;ir++) rlinks[ir]=new TwixtLink(m.rlinks[ir]);
      alinks=new TwixtLink[m.alinks.length];
      for (int ia=0;ia<alinks.length;ia++) alinks[ia]=new TwixtLink(m.alinks[ia]);
    }
    else
    {
      x=y=color=-1;
      pbemNull=false;
      rlinks=new TwixtLink[0];
      alinks=new TwixtLink[0];
    }
  }
  public boolean equals(GameMove mm)
  {
    // A GameMove that is not a TwixtGameMove fails this cast, and a short move always compares
    // unequal.
    TwixtGameMove m0=(TwixtGameMove)mm;
    if (m0.isLong())
    {
      TwixtGameMoveLong m=(TwixtGameMoveLong)m0;
      if ((x!=m.x) || (y!=m.y) || (color!=m.color)
	  || (pbemNull!=m.pbemNull))
	return false;
      // Order matters: the same links listed in a different order make the moves unequal.
      if (rlinks.length!=m.rlinks.length) return false;
      for (int i=0; i<rlinks.length; i++)
      {
	if (!(rlinks[i].equals(m.rlinks[i]))) return false;
      }
      if (alinks.length!=m.alinks.length) return false;
      for (int i=0; i<alinks.length; i++)
      {
	if (!(alinks[i].equals(m.alinks[i]))) return false;
      }
      return true;
    }
    else return false;
  }
  public GameMove duplicate()
  {
    return new TwixtGameMoveLong(this);
  }

  public void writeTo(DataOutputStream dos)
    throws IOException
  {
    // This is the byte count after the leading short: 3 for x, y and color, 1 for the flag, 2 plus
    // 3 per removed link, and 2 plus 3 per added link. For example, one removed and two added
    // links give 6+3+2+6 = 17. TwixtGameTree.readGameMove treats any count other than 3 as a long
    // move.
    dos.writeShort(6+3*rlinks.length+2+3*alinks.length);
    dos.writeByte((byte)x);
    dos.writeByte((byte)y);
    dos.writeByte((byte)color);

    dos.writeBoolean(pbemNull);

    dos.writeShort((short)rlinks.length);
    for (int ir=0; ir<rlinks.length; ir++)
    {
      dos.writeByte((byte)rlinks[ir].lx);
      dos.writeByte((byte)rlinks[ir].ly);
      dos.writeByte((byte)rlinks[ir].ilink);
    }
    dos.writeShort((short)alinks.length);
    for (int ia=0; ia<alinks.length; ia++)
    {
      dos.writeByte((byte)alinks[ia].lx);
      dos.writeByte((byte)alinks[ia].ly);
      dos.writeByte((byte)alinks[ia].ilink);
    }
  }

  public String toString() { return toString(false); }

  public String toString(boolean flipped)
  {
    byte[] buf1=new byte[1];

    int xx=x,yy=y;
    // With flipped set, x and y swap for display only, and the fields are left unchanged.
    if (flipped) { xx=y; yy=x; }

    // x mod 26 gives the last letter, and from 26 on (x/26)-1 adds a leading letter. For example,
    // x=27, y=4 prints "AB5".
    buf1[0]=(byte)('A'+xx%26);
    String ret=new String(buf1);

    if (xx>=26)
    {
      int x1=(xx/26)-1;
      buf1[0]=(byte)('A'+x1);
      ret=new String(buf1)+ret;
    }
    ret+=(yy+1);

    ret+="-";
    for (int i=0; i<rlinks.length; i++)
    {
      ret+=rlinks[i].toString(flipped);
      if (i!=rlinks.length-1) ret+=",";
    }
    // When pbemNull is set, the "+" and the added links are dropped, so the text ends after the
    // removed links.
    if (!pbemNull)
    {
      ret+="+";
      for (int i=0; i<alinks.length; i++)
      {
	ret+=alinks[i].toString(flipped);
	if (i!=alinks.length-1) ret+=",";
      }
    }

    return ret;
  }

  public boolean isLong() { return true; }

  public boolean pbemPlusNull() { return pbemNull; }

  public TwixtLink[] removedLinks() { return rlinks; }
  public TwixtLink[] addedLinks() { return alinks; }

  public int px() { return x; }
  public int py() { return y; }
  public int color() { return color; }

  /**
   * Mirrors across a board of size bs: with bs=24, x=0 becomes 23. Links are reflected in place.
   * A replay move (x = -3) stays one.
   */
  public void reflectH(int bs)
  {
    if (x!=-3) x=bs-1-x;
    if (rlinks!=null)
    {
      for (int i=0; i<rlinks.length; i++) rlinks[i].reflectH(bs);
    }
    if (alinks!=null)
    {
      for (int i=0; i<alinks.length; i++) alinks[i].reflectH(bs);
    }
  }

  public void reflectV(int bs)
  {
    // Unlike reflectH, y is mirrored with no special case.
    y=bs-1-y;
    if (rlinks!=null)
    {
      for (int i=0; i<rlinks.length; i++) rlinks[i].reflectV(bs);
    }
    if (alinks!=null)
    {
      for (int i=0; i<alinks.length; i++) alinks[i].reflectV(bs);
    }
  }
}
