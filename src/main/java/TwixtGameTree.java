/*
 * A Twixt game tree that tracks the board size and adds format reading, writing and reflection to
 * GameTree. Binary header fields arrive by name, each followed by an int length that is checked
 * before the value is read. Move records are decoded by their length prefix into short or long
 * moves. SGF-style root "SZ" properties set the size, and LGSGF move strings become short moves
 * from two letters. Reflection mirrors every move below the cursor and merges the node back among
 * its parent's children.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TwixtGameTree extends GameTree
{
  /**
   * Every assignment to bdsize is paired with one to bsm1 = bdsize-1, the last index, which the
   * reflection tests use.
   */
  private int bdsize,bsm1;

  /* version of the targeted TGTree file-format */
  private int tgtVersion=-1;

  private String gtType;

  public TwixtGameTree(int s)
  {
    bdsize=s;
    bsm1=bdsize-1;
  }
  public TwixtGameTree(DataInputStream dis)
  {
    super(dis);
  }

  //=================================================================
  //   *** Game Tree special methods

  protected GameTree emptyTwinTree() { return new TwixtGameTree(bdsize); }
  //   *** End Game Tree special methods
  //=================================================================

  //=================================================================
  //   *** TGTree I/f specific methods

  protected boolean versionOK(DataInputStream dis)
  {
    // Version 2 is accepted, older versions are rejected, and newer ones are read with only a
    // warning.
    if (gtVersion==2) return true;
    else if (gtVersion<2) return false;
    else
    {
      System.out.println("** file format version > 2; will attempt to read it anyway");
      return true;
    }
  }
  protected void readHeaderField(String fieldname, DataInputStream dis)
    throws Exception
  {
    if (fieldname.equals("bdsize"))
    {
      int vl=dis.readInt();
      // The int before each value is its byte length; a length other than the expected one aborts
      // the read with an exception.
      if (vl!=4) throw new Exception();

      bdsize=dis.readInt();
      bsm1=bdsize-1;
    }
    else if (fieldname.equals("size"))
    {
      int vl=dis.readInt();
      if (vl!=1) throw new Exception();
      
      // The "size" field holds the size in one unsigned byte, so it covers only 0 to 255.
      bdsize=dis.readUnsignedByte();
      bsm1=bdsize-1;
    }
    else if (fieldname.equals("tgtv"))
    {
      int vl=dis.readInt();
      if (vl!=4) throw new Exception();

      tgtVersion=dis.readInt();
    }
    else if (fieldname.equals("type"))
    {
      gtType=readPString(dis);
    }
    else super.readHeaderField(fieldname,dis);
  }
  //   *** End TGTree I/f specific methods
  //=================================================================

  //=================================================================
  //   *** Game Move Reader methods

  public GameMove readGameMove(DataInputStream dis)
    throws Exception
  {
    int vl=dis.readUnsignedShort();
    // A length of exactly 3 means a short move; any other value is parsed as a long move.
    if (vl==3)
    {
      dis.readFully(buf,0,3);
      return new TwixtGameMoveShort(buf[0],buf[1],buf[2]);
    }
    else
    {
      dis.readFully(buf,0,4);
      int x=buf[0],y=buf[1],color=buf[2];
      boolean pbemNull=(buf[3]!=0);

      int nrl=dis.readShort();
      TwixtLink[] rlinks=new TwixtLink[nrl];
      for (int ir=0; ir<nrl; ir++)
      {
	dis.readFully(buf,0,3);
	// Every link is given the mover's color, since the record stores no color per link.
	rlinks[ir]=new TwixtLink(buf[0],buf[1],buf[2],color);
      }
      int nal=dis.readShort();
      TwixtLink[] alinks=new TwixtLink[nal];
      for (int ia=0; ia<nal; ia++)
      {
	dis.readFully(buf,0,3);
	alinks[ia]=new TwixtLink(buf[0],buf[1],buf[2],color);
      }

      return new TwixtGameMoveLong(x,y,color,
				   pbemNull,
				   rlinks,alinks);
    }
  }
  protected GameMove parseLGSGFMove(String ss, int ip, boolean isSwapped)
  {
    byte[] ba=ss.getBytes();
    int x=-47,y=-43;

    // Letters map without regard to case, with 'a' or 'A' giving 0. A non-letter leaves the
    // coordinate at its initial value, and only the first two bytes are looked at. With isSwapped,
    // "cd" yields a move at x=3, y=2.
    if ((ba[0]>='a') && (ba[0]<='z')) x=ba[0]-'a';
    else if ((ba[0]>='A') && (ba[0]<='Z')) x=ba[0]-'A';

    if ((ba[1]>='a') && (ba[1]<='z')) y=ba[1]-'a';
    else if ((ba[1]>='A') && (ba[1]<='Z')) y=ba[1]-'A';

    if (isSwapped) return new TwixtGameMoveShort(y,x,ip);
    else return new TwixtGameMoveShort(x,y,ip);
  }

  protected void handleSGFRootNodeProperty(String key, String val)
  {
    if (key.equals("SZ"))
    {
      bdsize=Integer.parseInt(val);
      bsm1=bdsize-1;
    }
    else super.handleSGFRootNodeProperty(key,val);
  }
  protected void handleLGSGFRootNodeProperty(String key, String val)
  {
    if (key.equals("SZ"))
    {
      bdsize=Integer.parseInt(val);
      bsm1=bdsize-1;
    }
    else super.handleLGSGFRootNodeProperty(key,val);
  }

  //   *** End Game Move Reader methods
  //=================================================================

  //=================================================================
  //   *** Game Move Writer methods

  protected void writeHeaderFields(DataOutputStream dos)
    throws IOException
  {
    super.writeHeaderFields(dos);

    // These are the fields readHeaderField expects: "bdsize" and "tgtv" are each written with
    // length 4, matching its checks.
    writeKStringV2(dos,"type","twixt1");

    writeStr255(dos,"bdsize"); dos.writeInt(4);
    dos.writeInt(bdsize);

    writeStr255(dos,"tgtv"); dos.writeInt(4);
    dos.writeInt(1);
  }

  //   *** End Game Move Writer methods
  //=================================================================

  public int getSize() { return bdsize; }

  //=================================================================
  //   *** Reflection (Transposition)

  public synchronized void setSize(int s) { bdsize=s; bsm1=bdsize-1; }
  public synchronized boolean reflectHXNode(GameTreeCursor gtc)
  {
    GameTreeNode current=gtc.currentNode();
    // Reflection is allowed at the root, on a first move, or on a second move whose first move
    // sits on the centre column (2*px == bsm1). On a 25 board bsm1 is 24, so px 12 qualifies; on a
    // 24 board no px does.
    if ((current==root()) || (current.prev==root()) ||
	((current.prev.prev==root()) && (2*((TwixtGameMove)current.prev.move).px()==bsm1)))
    {
      reflectHNode(current);
      setChanged(true);
      if (current.prev!=null)
      {
	// The reflected node is taken out of its parent's children and passed with the parent to
	// mergeTrees. The cursor then steps back and forward onto the node mergeTrees returns. If
	// removal fails, only a message is printed.
	if (current.prev.next.removeElement(current))
	{
	  GameTreeNode newNode=mergeTrees(current, current.prev,
					  gtc.p1sturn(),false);
	  gtc.backOneMove();
	  gtc.forwardOneMove(newNode);
	}
	else System.out.println("!! TwixtGameTree.reflectHXNode: node not in prev.next!?!?");
      }
      return true;
    }
    else return false;
  }

  private synchronized void reflectHNode(GameTreeNode nn)
  {
    // The root has no move. Recursion reaches every descendant, so the whole subtree is mirrored
    // in place.
    if (nn!=root())
    {
      TwixtGameMove tm=(TwixtGameMove)nn.move;
      tm.reflectH(bdsize);
    }
    Vector next=nn.next;
    if (next!=null)
    {
      int ns=next.size();
      for (int i=0; i<ns; i++)
      {
	reflectHNode((GameTreeNode)next.elementAt(i));
      }
    }
  }

  public synchronized boolean reflectVXNode(GameTreeCursor gtc)
  {
    GameTreeNode current=gtc.currentNode();
    // This is the same rule as reflectHXNode but for rows: a second move needs its first move on
    // the middle row (2*py == bsm1).
    if ((current==root()) || (current.prev==root()) ||
	((current.prev.prev==root()) && (2*((TwixtGameMove)current.prev.move).py()==bsm1)))
    {
      reflectVNode(current);
      setChanged(true);
      if (current.prev!=null)
      {
	if (current.prev.next.removeElement(current))
	{
	  GameTreeNode newNode=mergeTrees(current, current.prev,
					  gtc.p1sturn(),false);
	  gtc.backOneMove();
	  gtc.forwardOneMove(newNode);
	}
	else System.out.println("!! TwixtGameTree.reflectVXNode: node not in prev.next!?!?");
      }
      return true;
    }
    else return false;
  }

  private synchronized void reflectVNode(GameTreeNode nn)
  {
    if (nn!=root())
    {
      TwixtGameMove tm=(TwixtGameMove)nn.move;
      tm.reflectV(bdsize);
    }
    Vector next=nn.next;
    if (next!=null)
    {
      int ns=next.size();
      for (int i=0; i<ns; i++)
      {
	reflectVNode((GameTreeNode)next.elementAt(i));
      }
    }
  }

  //   *** End Reflection (Transposition)
  //=================================================================
}
