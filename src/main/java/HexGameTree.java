/*
 * Hex game tree that keeps the board size and its value minus one (bsm1) in step, and handles the
 * Hex-specific file I/O and a 180-degree rotation of a subtree. Every place that sets bdsize also
 * recomputes bsm1: the size constructor, the binary "bdsize" and "size" header fields, the SGF
 * "SZ" root properties and setSize. Moves are stored as three-byte records. Trees with a file
 * version below 2 are parsed by the recursive oldReadNode. rotateXNode mirrors the current node's
 * subtree through the board centre and merges it back into its parent's variations.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
/**
	class for an Hex game tree.
*/
public class HexGameTree extends GameTree
{
	private int bdsize;		// board size (X == Y)
	/**
	 * Stays -1 unless an "hgtv" header field is read; it is only stored here.
	 */
	private int hgtVersion = -1;
	/**
	 * Set from the "type" header field; the writer always emits "hex1".
	 */
	private String gtType;

	/**
	 * Used by the rotation, which maps each coordinate c to bsm1-c.
	 */
	private int bsm1;		// bds-1

	public HexGameTree(int s) { 
		super();
		bdsize = s;
		bsm1 = bdsize-1;
	}
	
	public HexGameTree(DataInputStream dis) { 
		super(dis);
	}
	
	public HexGameTree(DataInputStream dis, String ftype) { 
		super(dis, ftype);
	}
	
	////////////////////////////////////////////////////
	//
	//	protected stuff		(file I/O)
	//
	protected GameTree emptyTwinTree() { return new HexGameTree(bdsize); }

	/**
	 * Returns true to let the caller go on parsing version 2 or newer headers. For an older
	 * inherited gtVersion it reads the whole tree itself through readOldFileFormat and returns
	 * false.
	 */
	protected boolean versionOK(DataInputStream dis)
	{
		if (gtVersion == 2)
			return true;
		else
		if (gtVersion < 2)	// attempt to read old version
		{
			readOldFileFormat(dis);
			return false;
		}
		else	// try to read newer version as if it was version 2...
		{
			System.out.println("** file format version > 2; "+
						"will attempt to read it anyway");
			return true;
		}
	}

	/**
	 * Each known field starts with an int length that must match the expected payload size, or a
	 * plain Exception is thrown. Example: "bdsize" must be 4 followed by an int, and the older
	 * "size" must be 1 followed by one unsigned byte (0..255).
	 */
	protected void readHeaderField(String fieldname, DataInputStream dis) throws Exception
	{	int vl;

		if (fieldname.equals("bdsize"))
		{	vl = dis.readInt();
			if (vl != 4) throw new Exception();

			bdsize = dis.readInt();
			bsm1 = bdsize-1;
		}
		else if (fieldname.equals("size"))	// `old-style' field
		{	vl = dis.readInt();
			if (vl != 1) throw new Exception();

			bdsize = dis.readUnsignedByte();
			bsm1 = bdsize-1;
		}
		else if (fieldname.equals("hgtv"))
		{	vl = dis.readInt();
			if (vl != 4) throw new Exception();
			hgtVersion = dis.readInt();
		}
		else if (fieldname.equals("type"))
		{
			gtType = readPString(dis);
		}
		else
			super.readHeaderField(fieldname, dis);
	}

	/**
	 * The length prefix must be exactly 3. The three bytes go into the shared buf, and a first
	 * byte of -1 marks "no move", which is returned as null.
	 */
	public GameMove readGameMove(DataInputStream dis) throws Exception
	{	int vl;
		vl = dis.readUnsignedShort();
		if (vl != 3) throw new Exception();
		dis.readFully(buf, 0, 3);
		if (buf[0] == -1)
			return null;
		else
			return new HexGameMove(buf[0], buf[1], buf[2]);
	}

///////////////////////////////////////////////////////////////////////////////
//
//	SGF IO support
//
	protected GameMove parseSGFMove(String ss, int ip)
	{
		return new HexGameMove(ss, ip);
	}

	protected GameMove parseLGSGFMove(String ss, int ip, boolean isSwapped)
	{
		// Needs at least two characters, or the array index fails. Letters are read
		// case-insensitively, so "dB" gives x=3, y=1. A non-letter leaves the out-of-range values
		// -47 or -43 in place.
		byte ba[] = ss.getBytes();
		int x = -47;
		int y = -43;
		if (ba[0] >= 'a' && ba[0] <= 'z')
			x = ba[0]-'a';
		else if (ba[0] >= 'A' && ba[0] <= 'Z')
			x = ba[0]-'A';
		if (ba[1] >= 'a' && ba[1] <= 'z')
			y = ba[1]-'a';
		else if (ba[1] >= 'A' && ba[1] <= 'Z')
			y = ba[1]-'A';
		// With isSwapped the two axes trade places: "dB" becomes HexGameMove(1, 3, ip).
		if (isSwapped)
			return new HexGameMove(y, x, ip);
		else
			return new HexGameMove(x, y, ip);
	}

	protected void handleSGFRootNodeProperty(String key, String val)
	{	if (key.equals("SZ"))
		{
			// Integer.parseInt throws NumberFormatException on a non-numeric SZ value.
			bdsize = Integer.parseInt(val);
			bsm1 = bdsize-1;
		}
		else
			super.handleSGFRootNodeProperty(key, val);
	}

	protected void handleLGSGFRootNodeProperty(String key, String val)
	{	if (key.equals("SZ"))
		{
			bdsize = Integer.parseInt(val);
			bsm1 = bdsize-1;
		}
		else
			super.handleLGSGFRootNodeProperty(key, val);
	}

	/**
	 * Field order and length prefixes mirror what readHeaderField checks: "bdsize" with length 4
	 * and the size, then "hgtv" with length 4 and the value 1.
	 */
	protected void writeHeaderFields(DataOutputStream dos) throws IOException
	{
		super.writeHeaderFields(dos);
		writeKStringV2(dos, "type", "hex1");
		writeStr255(dos, "bdsize");
		dos.writeInt(4);
		dos.writeInt(bdsize);
		writeStr255(dos, "hgtv");
		dos.writeInt(4);
		dos.writeInt(1);
	}

	protected void writeHeaderFieldsSGF(DataOutputStream dos) throws IOException
	{
		super.writeHeaderFieldsSGF(dos);
		// Emits for example SZ[13] after the base class's root fields.
		dos.writeBytes(new StringBuffer("SZ[").append(Integer.toString(bdsize)).append("]").toString());
	}

	private void readOldFileFormat(DataInputStream dis)
	{
		try {
			// On a failed read oldReadNode returns null, so root receives null here. Exceptions
			// from the values step are printed and swallowed.
			root = oldReadNode(dis);
			computeAllValues();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected synchronized GameTreeNode oldReadNode(DataInputStream dis) throws Exception
	{
		GameTreeNode ret = new GameTreeNode(null, null, UNDEF_VAL);
		try {
			int vl;
			String fname;

			// Reads named fields until readStr255 gives null or an empty name. An unknown field is
			// skipped by its int length, so later fields stay aligned.
			while ((fname = readStr255(dis, buf)) != null && !fname.equals(""))
			{
				if (fname.equals("m"))
				{
					vl = dis.readInt();
					if (vl != 3) throw new Exception();
					dis.readFully(buf, 0, 3);
					if (buf[0] != -1)
						ret.move = new HexGameMove(buf[0], buf[1], buf[2]);
				}
				else if (fname.equals("v"))
				{
					vl = dis.readInt();
					if (vl != 4) throw new Exception();
					// The float is truncated to int. 1 and -1 become WIN_VAL and -WIN_VAL, 0
					// becomes -12345, and any other value is kept as read.
					int oldStipVal = (int)dis.readFloat();
					if (oldStipVal == 1)
						oldStipVal = WIN_VAL;
					else if (oldStipVal == -1)
						oldStipVal = -WIN_VAL;
					else if (oldStipVal == 0)
						oldStipVal = -12345;
					ret.stipVal = oldStipVal;
				}
				else if (fname.equals("c"))
				{
					ret.comment = readPString(dis);
				}
				else if (fname.equals("g"))
				{
					vl = dis.readInt();
					if (vl != 1) throw new Exception();
					ret.isGameNode = dis.readBoolean();
				}
				else
				{	// skip other fields
					vl = dis.readInt();
					dis.skipBytes(vl);
				}
			}

			// A child count of zero or less adds no children and leaves next as the constructor
			// set it.
			int no = dis.readInt();
			if (no > 0)
			{
				ret.next = new Vector<GameTreeNode> ();
				for (int i=0; i < no; i++)
				{
					GameTreeNode htn = oldReadNode(dis);
					htn.prev = ret;
					ret.next.addElement(htn);
					// If several children are game nodes, the last one becomes gnext.
					if (htn.isGameNode)
						ret.gnext = htn;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any read error yields null instead of a partial node, and a parent then adds that
			// null as a child.
			return null;
		}
		return ret;
	}

	////////////////////////////////////////////////////
	//
	//	due-to-game-type stuff
	//
	public int getSize() { 
		return bdsize;
	}

	public synchronized void setSize(int s) {
		bdsize = s;
		bsm1 = bdsize-1;
	}

	///////////////////////////////////////////////////////////
	//
	//	xtra functionality stuff
	//
	public synchronized boolean rotateXNode(GameTreeCursor gtc)
	{
		// Rotation is allowed only for the root, a child of the root, or a grandchild whose
		// parent's move is the centre cell (2*x == bsm1). In those cases no earlier move changes
		// under the rotation. The centre exists only on odd boards: size 13 gives bsm1 12 and
		// centre (6,6). The && short-circuits keep current.prev from being dereferenced at the
		// root.
		GameTreeNode current = gtc.currentNode();
		if (current == root() || current.prev == root() || 
		  (current.prev.prev == root() && 
		   2*((HexGameMove)current.prev.move).x == bsm1 && 
		   2*((HexGameMove)current.prev.move).y == bsm1)) {
			rotateNode(current);
			setChanged(true);
			if (current.prev != null) {
				// re-integrate this node at its proper location...
				if (current.prev.next.removeElement(current)) {
					GameTreeNode newNode = mergeTrees(current, 
							   current.prev, gtc.p1sturn(),false);
					gtc.backOneMove();
					gtc.forwardOneMove(newNode);
				}
				else
					System.out.println("!! HexGameTree.rotateXNode: node not in prev.next!?!?");
			}
			return true;
		} else
			return false;
	}

	// rotates the moves of this node and its whole subtree by 180 degrees
	private synchronized void rotateNode(GameTreeNode nn) {
	    // The root's move is not transformed. Each other move is changed in place: on size 13,
	    // (2,5) becomes (10,7), and every descendant is recursed into.
	    if (nn != root()) {
		HexGameMove hm = (HexGameMove)nn.move;
		hm.x = bsm1-hm.x;
		hm.y = bsm1-hm.y;
	    }
	    Vector<GameTreeNode> next = nn.next;
	    if (next != null) {
		int ns = next.size();
		for (int i = 0; i < ns; ++i)
		    rotateNode(next.elementAt(i));
	    }
	}

}
