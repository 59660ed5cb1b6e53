import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

import sgf.SGFLexer;
import sgf.SGFLexerException;
import sgf.SGFThing;

/**
 * A move tree whose node values are scored from player 1's side. WIN_VAL is a player-1 win and
 * -WIN_VAL a player-2 win. TIE_VAL is a tie, and values in between lean toward the player with
 * their sign. Player 1 maximizes and player 2 minimizes when values are backed up from children. A
 * cursor's moves vector holds the path from the root, at index 0, to the current node.
 */
public class GameTree {

	// Move Tree and header data
	protected GameTreeNode root;
	public String gameTitle;
	public String player1;
	public String player2;
	public String fileName;
	public String shortFileName;
	public boolean isSwapped = false;
	private boolean changed = false;

	// I/O parameters
	protected int gtVersion = 1;
	/**
	 * Scratch buffer for readStr255. 0xFF is 255 bytes, the largest length a one-byte prefix can
	 * give, and the buffer is shared by every read on this tree.
	 */
	protected byte[] buf = new byte[0xFF];

	// Display parameters
	public final static int PV_ALT	= 0;
	public final static int PV_P1 = 1;
	public final static int PV_P2	= 2;
	public int pointOfView = PV_ALT;	// alternating turns

	/**
	 * This counter is not reset between writeSGF calls, so line break positions in a later write
	 * depend on earlier ones.
	 */
	protected int iSGFnode = 0;		// line break after every nSGFnode SGF nodes
	protected int nSGFnode = 11;

	// special GameTreeNode values
	public final static int UNDEF_VAL	= 12345;
	/**
	 * Stipulations are written to disk as signed shorts, so every value, including UNDEF_VAL, must
	 * stay within -32768..32767.
	 */
	public final static int WIN_VAL		= 10000;
	public final static int TIE_VAL		= 0;

	// constructors, reading GameTrees

	public GameTree() {
		root = new GameTreeNode(null,null,UNDEF_VAL);
		changed = false;
	}

	public GameTree(DataInputStream dis) {
		changed = false;
		readGameHeader(dis);
		if( versionOK(dis) ) readGameTree(dis);
	}

	public GameTree(DataInputStream dis, String fileType) {
		changed = false;
		// A null, empty or "orig" type selects the native binary format.
		if( fileType==null || fileType.equals("orig") || fileType.equals("") ) {
			readGameHeader(dis);
			if( versionOK(dis) ) readGameTree(dis);
		} else if( fileType.equals("SGF") ) {
			readFromSGF(dis);
		} else if( fileType.equals("LGSGF") ) {
			readFromLGSGF(dis);
		} else {
			System.out.println("!! GameTree: unrecognized file type: " + fileType);
		}
	}

	// test file format version
	protected boolean versionOK(DataInputStream dis) {
		// gtVersion starts at 1 and changes only through a "gtv" header field, so a file without
		// one is rejected as version 1.
		if( gtVersion == 2 ) {
			// current version
			return true;
		} else if( gtVersion < 2 ) {
			// obsolete version
			System.out.println("!! Can't read version 1 files; read failed");
			return false;
		} else {
			// try reading new version
			System.out.println("** file format version > 2; will attempt to read it anyway");
			return true;
		}
	}

	// read header fields
	protected void readGameHeader(DataInputStream dis) {
		try {
			// Each header field is a name of up to 255 bytes followed by its own length-prefixed
			// payload, and an empty name ends the list. Any exception stops reading, so later
			// fields stay unread.
			for( ;; ) {
				String fieldname = readStr255(dis, buf);
				if( fieldname==null || fieldname.equals("") ) break;
				readHeaderField(fieldname,dis);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void readHeaderField(String fieldname, DataInputStream dis) throws Exception {
		// The player fields also accept the names vplayer and hplayer.
		if( fieldname.equals("player1") || fieldname.equals("vplayer") ) {
			player1 = readPString(dis);
		} else if( fieldname.equals("player2") || fieldname.equals("hplayer") ) {
			player2 = readPString(dis);
		} else if( fieldname.equals("name") ) {
			gameTitle = readPString(dis);
		} else if( fieldname.equals("gtv") ) {
			int vl = dis.readInt();
			// gtv carries a 4-byte length that must be 4, followed by the version int.
			if( vl != 4 ) throw new Exception();
			gtVersion = dis.readInt();
		} else if( fieldname.equals("pov") ) {
			int vl = dis.readInt();
			// pov carries a 4-byte length that must be 1, followed by one unsigned byte.
			if( vl != 1 ) throw new Exception();
			pointOfView = dis.readUnsignedByte();
		} else {
			// ignore/skip field
			int vl = dis.readInt();
			// Unknown fields are skipped by their int length, which is why every header field
			// carries one.
			dis.skipBytes(vl);
			System.out.println("! GameTree warning: skipping header field '"+fieldname+"'");
		}
	}

	// read the game tree
	protected void readGameTree(DataInputStream dis) {
		try { 
			// Only stipulations are stored on disk, so compVal is rebuilt here from them.
			root = readNode(dis);
			computeAllValues();	// possibly unnecessary; can't hurt
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skips the move payload by its 4-byte length and returns no move, so nodes read through this
	 * method have null moves.
	 */
	public GameMove readGameMove(DataInputStream dis) throws Exception {
		int vl = dis.readInt();
		dis.skipBytes(vl);
		return null;
	}

	/**
	 * Node format: fields as name, length, payload, ended by an empty name; then an unsigned-short
	 * child count and that many nodes in order. "r" and "g" carry a 2-byte length while "c", "m"
	 * and unknown fields carry a 4-byte one, so a reader must recognize those two names to stay in
	 * step. Recursion depth equals tree depth.
	 */
	protected synchronized GameTreeNode readNode(DataInputStream dis) throws Exception {
		// Starts at UNDEF_VAL so a node without an "r" field has no stipulation.
		GameTreeNode ret = new GameTreeNode(null,null,UNDEF_VAL);
		try {
			// read general fields
			for( ;; ) {
				String fname = readStr255(dis,buf);
				if( fname==null || fname.equals("") ) break;
				if( fname.equals("m") ) {
					ret.move = readGameMove(dis);
				} else if( fname.equals("r") ) {
					int vl = dis.readUnsignedShort();
					if( vl != 2 ) throw new Exception();
					ret.stipVal = dis.readShort();
				} else if( fname.equals("c") ) {
					ret.comment = readPString(dis);
				} else if( fname.equals("g") ) {
					int vl = dis.readUnsignedShort();
					if( vl != 1 ) throw new Exception();
					ret.isGameNode = dis.readBoolean();
				} else {
					// skip unrecognized field silently
					int vl = dis.readInt();
					dis.skipBytes(vl);
				}
					
			}

			// read subnodes next
			int no = dis.readUnsignedShort();
			if( no > 0 ) {
				ret.next = new Vector(no,1);
					// as seems to be typical, capacity=n, increment=1
				for( int i=0; i<no; i++ ) {
					GameTreeNode gtn = readNode(dis);
					gtn.prev = ret;
					ret.next.addElement(gtn);
					// If several children carry the game flag, the last one read becomes gnext.
					if( gtn.isGameNode ) ret.gnext = gtn;
				}
			}

			return ret;

		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected static synchronized String readStr255(DataInputStream dis, byte[] buf)
		throws Exception
	{
		// The length is one unsigned byte, 0..255, which always fits buf. Bytes are decoded with
		// the platform default charset.
		int slen = dis.readUnsignedByte();
		dis.readFully(buf,0,slen);
		return new String(buf,0,slen);
	}

	protected static synchronized String readPString(DataInputStream dis) throws Exception {
		int slen = dis.readInt();
		if( slen < 0 ) throw new IOException("invalid string length: " + slen);
		// read in chunks so the stored length cannot force a large allocation
		// before the data is actually present in the stream
		byte[] chunk = new byte[Math.min(slen, 8192)];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk.length);
		int remaining = slen;
		while( remaining > 0 ) {
			int n = Math.min(remaining, chunk.length);
			dis.readFully(chunk,0,n);
			baos.write(chunk,0,n);
			remaining -= n;
		}
		// Decoded with the platform default charset, while the writers emit one byte per char.
		byte[] buf = baos.toByteArray();
		return new String(buf,0,buf.length);
	}

	// similar to constructor..., but for SGF input
	// returns false if the SGF could not be read to its end
	protected boolean readFromSGF(InputStream dis) {
		// Properties before the first node go to the header. Each ';' starts a child of the
		// current node, '(' opens a variation under the current node, and ')' returns to the
		// branch point that opened it.
		root = new GameTreeNode(null,null,UNDEF_VAL);
		SGFLexer sgfl = new SGFLexer(dis);
		try {
			sgfl.findStart();
			SGFThing th = sgfl.nextThing();
			while( th.type=='p' ) {
				handleSGFRootNodeProperty(th.key,th.val);
				th = sgfl.nextThing();
			}
			GameTreeNode cnode = root;
			Stack nodeStack = new Stack();
			for(;;) {
				switch( th.type ) {
					case ';':
						// This replaces any child list already on the current node.
						cnode.next = new Vector();
						GameTreeNode nnode = new GameTreeNode(cnode,null,UNDEF_VAL);
						cnode.next.addElement(nnode);
						cnode = nnode;
						break;
					case '(':
						// A variation must begin with a node; its ';' is consumed here together
						// with the '('.
						th = sgfl.nextThing();
						if( th.type != ';' ) {
							System.out.println("!! GameTree.readFromSGF: error -- non-';' after '('");
							return false;
						}
						// Remember the branch point so the matching ')' returns to it and the next
						// variation becomes a sibling.
						nodeStack.push(cnode);
						if( cnode.next == null ) cnode.next = new Vector();
						nnode = new GameTreeNode(cnode,null,UNDEF_VAL);
						cnode.next.addElement(nnode);
						cnode = nnode;
						break;
					case ')':
						// Only the outermost ')', with nothing left to pop, ends the read with
						// values computed. Reaching the end of the stream first leaves values
						// uncomputed.
						if( nodeStack.empty() ) {
							// compute values and return
							computeAllValues();
							return true;		// !!! -- *this* is where the method ends
						} else {
							cnode = (GameTreeNode)nodeStack.pop();
						}
						break;
					case 'e':
						System.out.println("!! GameTree.readFromSGF: error -- premature end-of-stream");
						return false;
					case 'p':
						if( th.key.equals("B") ) {
							// B is player 1 and W is player 2, matching writeNodeSGF.
							cnode.move = parseSGFMove(th.val,1);
						} else if( th.key.equals("W") ) {
							cnode.move = parseSGFMove(th.val,2);
						} else if( th.key.equals("C") ) {
							cnode.comment = th.val;
						} else if( th.key.equals("SV")) {
							// A non-numeric SV or MV throws NumberFormatException, which neither
							// catch below handles.
							cnode.stipVal = Integer.parseInt(th.val);
						} else if( th.key.equals("MV")) {
							cnode.isGameNode = Integer.parseInt(th.val)!=0;
							// MV with a non-zero value marks the node as on the game line and
							// makes it its parent's gnext.
							if( cnode.isGameNode ) cnode.prev.gnext = cnode;
						}
						break;
					default: 
						System.out.println("!! GameTree.readFromSGF: error -- unrecognized thing type: " + th.type);
						return false;
				}
				th = sgfl.nextThing();
			}
		} catch(IOException ioe) {
			System.out.println("!! GameTree: IOException while reading SGF");
			ioe.printStackTrace();
		} catch(SGFLexerException se) {
			System.out.println("!! GameTree: SGFLexerException while reading SGF: "+se.getMessage());
		}
		return false;
	}

	// similar to constructor..., but for LGSGF input
	// returns false if the LGSGF could not be read to its end
	protected boolean readFromLGSGF(InputStream dis) {
		// Single-line variant: '(' is refused, so the stack stays empty and the first ')' ends the
		// read. Move properties alternate between player 1 and 2 whatever their letter.
		root = new GameTreeNode(null,null,UNDEF_VAL);
		SGFLexer sgfl = new SGFLexer(dis);
		try {
			sgfl.findStart();
			SGFThing th = sgfl.nextThing();
			while( th.type=='p' ) {
				handleLGSGFRootNodeProperty(th.key,th.val);
				th = sgfl.nextThing();
			}
			GameTreeNode cnode = root;
			int iturn = 1;  // who's turn is it? (changed by B, W, etc. moves)
			// This local flag, not the isSwapped field, is what parseLGSGFMove receives; the field
			// keeps its value.
			boolean isSwapped = false;
			Stack nodeStack = new Stack();
			for(;;) {
				switch( th.type ) {
					case ';':
						cnode.next = new Vector();
						GameTreeNode nnode = new GameTreeNode(cnode,null,UNDEF_VAL);
						cnode.next.addElement(nnode);
						cnode = nnode;
						break;
					case '(':
						System.out.println("!! GameTree.readFromLGSGF: error -- don't expect '(' in LGSGF");
						return false;
					case ')':
						if( nodeStack.empty() ) {
							// compute values and return
							computeAllValues();
							return true;		// !!! -- *this* is where the method ends
						} else {
							cnode = (GameTreeNode)nodeStack.pop();
						}
						break;
					case 'e':
						System.out.println("!! GameTree.readFromSGF: error -- premature end-of-stream");
						return false;
					case 'p':
						// interesting game moves: B, W, b, w, r, R followed by SWAP, resign
						if( th.key.equals("B") || th.key.equals("W") ||
								th.key.equals("b") || th.key.equals("w") ||
								th.key.equals("r") || th.key.equals("R") ) {
							// swap and resign end the line. The node just opened for them, the
							// parent's only child, is dropped by returning to the parent and
							// clearing its children. iturn does not advance.
							if( th.val.equals("swap") || th.val.equals("SWAP") ) {
								 isSwapped = true;
								 cnode = cnode.prev;
								 cnode.next = null;
							} else if( th.val.equals("resign") || th.val.equals("RESIGN") ) {
								 cnode = cnode.prev;
								 cnode.next = null;
							} else {
								cnode.move = parseLGSGFMove(th.val,iturn,isSwapped);
								// 1 and 2 alternate: 3-1=2, 3-2=1.
								iturn = 3 - iturn;
							}
						}
						break;
					default: 
						System.out.println("!! GameTree.readFromLGSGF: error -- unrecognized thing type: " + th.type);
						return false;
				}
				th = sgfl.nextThing();
			}
		} catch(IOException ioe) {
			System.out.println("!! GameTree: IOException while reading SGF");
			ioe.printStackTrace();
		} catch(SGFLexerException se) {
			System.out.println("!! GameTree: SGFLexerException while reading SGF: "+se.getMessage());
		}
		return false;
	}

	protected GameMove parseSGFMove(String ss, int ip) {
		return null;
	}
	protected GameMove parseLGSGFMove(String ss, int ip, boolean isSwapped) {
		return null;
	}

	protected void handleSGFRootNodeProperty(String key, String val) {
		if( key.equals("AP") ) {
		} else if( key.equals("FF") ) {
			// nothing to do -- appears in SGF output from Jgame
		} else if( key.equals("PB") ) {
			player1 = val;
		} else if( key.equals("PW") ) {
			player2 = val;
		} else if( key.equals("GN") ) {
			gameTitle = val;
		} else if( key.equals("PV") ) {
			pointOfView = Integer.parseInt(val);
		} else if( key.equals("C") ) {
			root.comment = val;
		} else {
			System.out.println("! GameTree warning: skipping SGF header property '"+key+"'");
		}
	}

	protected void handleLGSGFRootNodeProperty(String key, String val) {
		if( key.equals("AP") ) {
		} else if( key.equals("FF") ) {
			// nothing to do -- appears in SGF output from Jgame
		} else if( key.equals("PB") ) {
			player1 = val;
		} else if( key.equals("PW") ) {
			player2 = val;
		} else if( key.equals("GC") ) {
			// game comment; ignored at the moment
		} else if( key.equals("SO") ) {
			// source; ignored at the moment
		} else if( key.equals("EV") ) {
			// event; ignored at the moment
		} else {
			System.out.println("! GameTree warning: skipping SGF header property '"+key+"'");
		}
	}

	// writing game trees/headers

	public synchronized void write(DataOutputStream dos) throws IOException {
		// Native layout: header fields, a zero byte ending them, then the root node recursively;
		// readers expect exactly this order.
		writeHeaderFields(dos);
		dos.writeByte(0);		// 0-byte length indicator terminates string list
		writeNode(dos,root);
	}

	protected void writeHeaderFields(DataOutputStream dos) throws IOException {
		writeStr255(dos,"gtv");
		dos.writeInt(4);
		dos.writeInt(2);
		// Empty or null names and title are left out entirely rather than written with length 0.
		writeKStringV2(dos,"player1",player1);
		writeKStringV2(dos,"player2",player2);
		writeKStringV2(dos,"name",gameTitle);
		writeStr255(dos,"pov");
		dos.writeInt(1);
		// pov has length 1, so only the low 8 bits of pointOfView are stored.
		dos.writeByte(pointOfView);
	}

	/**
	 * Keys must be at most 255 chars: writeByte keeps only the low 8 bits of the length, and
	 * writeBytes writes the low byte of each char. A null key writes 0, which readers take as the
	 * end of a field list.
	 */
	protected static void writeStr255(DataOutputStream dos, String k) throws IOException {
		if( k!=null ) {
			dos.writeByte(k.length());
			dos.writeBytes(k);
		} else dos.writeByte(0);
	}

	// write a key-string pair
	protected static void writeKStringV(DataOutputStream dos, String k, String v) 
		throws IOException
	{
		writeStr255(dos,k);
		if( v!=null && v.length()>0 ) {
			// The length is the char count, which equals the number of bytes writeBytes emits.
			dos.writeInt(v.length());
			dos.writeBytes(v);
		} else dos.writeInt(0);
	}

	// write a pair iff length is >0
	protected static void writeKStringV2(DataOutputStream dos, String k, String v) 
		throws IOException
	{
		if( v!=null && v.length()>0 ) {
			writeStr255(dos,k);
			dos.writeInt(v.length());
			dos.writeBytes(v);
		}
	}
	/**
	 * Mirror of readNode: "r" as a 2-byte length plus a short, "g" as a 2-byte length plus one
	 * byte, the comment with a 4-byte length, then the empty-name terminator and an unsigned-short
	 * child count. compVal is not written; readers rebuild it.
	 */
	protected static void writeNode(DataOutputStream dos, GameTreeNode node) throws IOException {
		if( node.move != null ) {
			writeStr255(dos,"m");
			node.move.writeTo(dos);
		}
		if( node.stipVal != UNDEF_VAL ) {
			writeStr255(dos,"r");
			dos.writeShort(2);
			// The cast keeps only the low 16 bits, e.g. 40000 would read back as -25536.
			dos.writeShort((short)node.stipVal);
		}
		if( node.isGameNode && node.prev != null && node.prev.gnext == node ) {
			writeStr255(dos,"g");
			dos.writeShort(1);
			dos.writeByte(1);
		}
		// An empty comment is left out, so it reads back as null.
		if( node.comment != null ) writeKStringV2(dos,"c",node.comment);
		dos.writeByte(0);		// terminate field list with 0-length
									// *byte* u/s/b Java string key
		if( node.next != null ) {
			Vector nv = node.next;
			int nsize = nv.size();
			// At most 65535 children fit the unsigned short that readNode reads back.
			dos.writeShort(nsize);
			for( int i=0; i<nsize; i++ ) {
				writeNode(dos,(GameTreeNode)nv.elementAt(i));
			}
		} else dos.writeShort(0);
	}

	// Write tree in SGF format

	public synchronized void writeSGF(DataOutputStream dos) throws IOException {
		// The root node is opened here, so writeNodeSGF omits the ';' for it and the header
		// properties land in it.
		dos.writeBytes("(;FF[4]AP[Jgame:0.8]");
		writeHeaderFieldsSGF(dos);
		dos.writeBytes("\n");
		// p1node starts false at the root, so its children, the first moves, are written as B,
		// matching the reader's B = player 1.
		writeNodeSGF(dos,root,false);
		dos.writeBytes(")");
	}

	protected void writeHeaderFieldsSGF(DataOutputStream dos) throws IOException {
		if( player1 != null && player1.length()>0 ) 
		 	{ dos.writeBytes("PB["); dos.write(escapeSGF(player1)); dos.writeBytes("]"); }
		if( player2 != null && player2.length()>0 ) 
		 	{ dos.writeBytes("PW["); dos.write(escapeSGF(player2)); dos.writeBytes("]"); }
		if( gameTitle != null && gameTitle.length()>0 ) 
		 	{ dos.writeBytes("GN["); dos.write(escapeSGF(gameTitle)); dos.writeBytes("]"); }
		dos.writeBytes("PV[" + Integer.toString(pointOfView) + "]");
	}

	// boolean p1node says whether node being written has p1 next in SGF
	// !!! could be speeded up by keeping separate arrays for children with
	//	p1 next and those with p2 next
	protected void writeNodeSGF(DataOutputStream dos, GameTreeNode node, boolean p1node)
		throws IOException
	{
		if( node != root )  dos.writeBytes(";");	// omit root node
		if( node.move != null ) {
			dos.writeBytes((p1node?"B":"W") + "[" + node.move.toString() + "]");
		}
		if( node.stipVal != UNDEF_VAL ) {
			dos.writeBytes("SV[" + Integer.toString(node.stipVal) + "]");
		}
		if( node.isGameNode && node.prev != null && node.prev.gnext == node ) {
			dos.writeBytes("MV[1]");
		}
		if( node.comment != null && node.comment.length()>0 ) {
			dos.writeBytes("C[");
			dos.write(escapeSGF(node.comment));
			dos.writeBytes("]");
		}
		if( node.next != null ) {
			if( (++iSGFnode % nSGFnode) == 0 ) dos.writeBytes("\n");
			Vector nv = node.next;
			int nsize = nv.size();
			// One child continues the sequence inline; two or more are each wrapped in parentheses
			// as variations.
			if( nsize != 1 ) {
				for( int i=0; i<nsize; i++ ) {
					dos.writeBytes("(");
					writeNodeSGF(dos,(GameTreeNode)nv.elementAt(i),!p1node);
					dos.writeBytes(")");
				}
			} else writeNodeSGF(dos,(GameTreeNode)nv.elementAt(0),!p1node);
		}
	}

	/**
	 * Escapes backslash, ']' and ':' with a backslash, e.g. a]b becomes a\]b. Bytes come from the
	 * platform default charset.
	 */
	protected static byte[] escapeSGF(String ss) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(ss.length()+5);
		byte[] ba = ss.getBytes();
		for( int i=0; i<ba.length; i++ ) {
			byte b = ba[i];
			if( b=='\\' || b==']' || b==':' ) baos.write('\\');
			baos.write(b);
		}
		return baos.toByteArray();
	}


	public boolean hasChanged() { return changed; }

	public synchronized void setChanged(boolean hc) { changed = hc; }

	// editing/making moves

	public synchronized void makeMove(GameMove m, GameTreeCursor gtc) {
			// turn is p1sturn iff next node is nnext
		GameTreeNode current = gtc.currentNode();
		// Every child must have a non-null move, since equals is called on each. An existing child
		// with an equal move is reused rather than duplicated.
		if(  current.next == null ) current.next = new Vector(1,1);

		GameTreeNode mnode = null;
		Vector next = current.next;
		int nsize = next.size();
		for( int i=0; i<nsize; i++ ) {
			if( ((GameTreeNode)next.elementAt(i)).move.equals(m) ) {
				mnode = (GameTreeNode)next.elementAt(i);
				break;
			}
		}

		if( mnode == null ) {
			// !!! node values should perhaps be computed in a separate operation
			mnode = new GameTreeNode(current,m,UNDEF_VAL);
			mnode.compVal = mnode.stipVal;
			next.addElement(mnode);
			changed = true;		// set changed flag
		}

		// Values are updated before the cursor moves, while p1sturn() still refers to the current
		// node.
		updateVals(current,gtc.p1sturn(),false);
		gtc.forwardOneMove(mnode);
	}

	// the player to move (iturn) loses, recorded at the cursor's node
	public synchronized void makeResignMove(int iturn, GameTreeCursor gtc) {
		setVal(iturn==1 ? -WIN_VAL : WIN_VAL, gtc);
	}

	public synchronized void makeForfeitMove(int iturn, GameTreeCursor gtc) {
		setVal(iturn==1 ? -WIN_VAL : WIN_VAL, gtc);
	}

	// Cursor management

	public synchronized GameTreeCursor newCursor() { return new GameTreeCursor(root); }

	// ordinary edit game
	public synchronized void makeGmove(GameMove m, GameTreeCursor gtc) {
		// After makeMove the cursor is on the played node, so prev is the node the move was made
		// from.
		makeMove(m,gtc);
		gtc.currentNode().prev.gnext = gtc.currentNode();
		gtc.currentNode().isGameNode = true;
		changed = true;
	}

	// Next-move retrieval

	public synchronized boolean hasGnext(GameTreeCursor gtc) {
		if( gtc.currentNode().gnext != null ) return true;
		else return false;
	}
	public synchronized boolean hasNext(GameTreeCursor gtc) {
		if( gtc.currentNode().next!=null && gtc.currentNode().next.size()>0 ) return true;
		else return false;
	}
	public synchronized GameMove currentMove(GameTreeCursor gtc) {
		return gtc.currentNode().move;
	}

	public synchronized GameMove nextGmove(GameTreeCursor gtc) {	// returns null if there is none
		if( gtc.currentNode().gnext == null ) return null;
		return gtc.currentNode().gnext.move;
	}

	public synchronized Vector nextMoves(GameTreeCursor gtc) {
		Vector ret = new Vector();
		if( gtc.currentNode().next != null ) {
			Vector next = gtc.currentNode().next;
			int nsize = next.size();
			for( int i=0; i<nsize; i++ ) {
				ret.addElement(((GameTreeNode)next.elementAt(i)).move);
			}
			return ret;
		} else return ret;
	}

	public synchronized Vector nextMovesMatching(int targetVal, GameTreeCursor gtc) {
		Vector ret = new Vector();
		if( gtc.currentNode().next != null ) {
			Vector next = gtc.currentNode().next;
			int nsize = next.size();
			for( int i=0; i<nsize; i++ ) {
				GameTreeNode nn = (GameTreeNode)next.elementAt(i);
				if( nn.compVal == targetVal ) ret.addElement(nn.move);
			}
			return ret;
		} else return ret;
	}

	// convenience method
	public synchronized Vector nextMovesMatching(int lowVal, int highVal, GameTreeCursor gtc) {
		Vector ret = new Vector();
		if( gtc.currentNode().next != null ) {
			Vector next = gtc.currentNode().next;
			int nsize = next.size();
			for( int i=0; i<nsize; i++ ) {
				GameTreeNode nn = (GameTreeNode)next.elementAt(i);
				if( nn.compVal <= highVal && nn.compVal >= lowVal ) ret.addElement(nn.move);
			}
			return ret;
		} else return ret;
	}

	public synchronized Vector winningNextMoves(GameTreeCursor gtc) {
		return nextMovesMatching((gtc.p1sturn()?WIN_VAL:-WIN_VAL),gtc);
	}

	public synchronized Vector favorableNextMoves(GameTreeCursor gtc) {
		// 1..9999 favors player 1 and -9999..-1 favors player 2; ties and outright wins are
		// excluded.
		if( gtc.p1sturn() ) return nextMovesMatching(1,WIN_VAL-1,gtc);
		else return nextMovesMatching(-WIN_VAL+1,-1,gtc);
	}

	public synchronized Vector unfavorableNextMoves(GameTreeCursor gtc) {
		if( gtc.p1sturn() ) return nextMovesMatching(-WIN_VAL+1,-1,gtc);
		else return nextMovesMatching(1,WIN_VAL-1,gtc);
	}

	public synchronized Vector losingNextMoves(GameTreeCursor gtc) {
		return nextMovesMatching((gtc.p1sturn()?-WIN_VAL:WIN_VAL),gtc);
	}

	public synchronized Vector unknownNextMoves(GameTreeCursor gtc) {
		return nextMovesMatching(UNDEF_VAL,gtc);
	}

	public synchronized Vector tyingNextMoves(GameTreeCursor gtc) {
		return nextMovesMatching(TIE_VAL,gtc);
	}

	public synchronized GameMove goForward(GameTreeCursor gtc) {	// null if no next
		Vector next = gtc.currentNode().next;
		if( next==null || next.size()<=0 ) return null;
		gtc.forwardOneMove((GameTreeNode)next.firstElement());
		return gtc.currentNode().move;
	}

	public synchronized GameMove goBestForward(GameTreeCursor gtc) {
		Vector next = gtc.currentNode().next;
		if( next==null || next.size()==0 ) return null;
		int nsize = next.size();
		// Scans from the last child, so among children matching the current value the most
		// recently added one wins. A null return means no child carries the current node's value.
		for( int i=nsize-1; i>=0; i-- ) {
			GameTreeNode nn = (GameTreeNode)next.elementAt(i);
			if( ( ( gtc.p1sturn() && nn.compVal == gtc.currentNode().compVal )
					 || ( !gtc.p1sturn() && nn.compVal == gtc.currentNode().compVal ) ) ) {
				gtc.forwardOneMove(nn);
				return gtc.currentNode().move;
			}
		}
		System.out.println("!! GameTree.goBestForward: fell off end of loop!?!?");
		return null;
	}

	public synchronized GameMove goGForward(GameTreeCursor gtc) {
		if( gtc.currentNode().gnext == null ) return null;
		gtc.forwardOneMove(gtc.currentNode().gnext);
		return gtc.currentNode().move;
	}

	public synchronized GameMove goDefaultForward(GameTreeCursor gtc) {
		// Prefers the game line and falls back to the best-valued child.
		GameMove xx = goGForward(gtc);
		if( xx == null ) xx = goBestForward(gtc);
		return xx;
	}

	public synchronized Vector forwardToEnd(GameTreeCursor gtc) {
		Vector ret = new Vector();
		GameMove mm;
		while( (mm = goForward(gtc))!=null ) ret.addElement(mm);
		return ret;
	}

	public synchronized Vector forwardToGEnd(GameTreeCursor gtc) {
		Vector ret = new Vector();
		GameMove mm;
		while( (mm = goGForward(gtc))!=null ) ret.addElement(mm);
		return ret;
	}

	public synchronized Vector forwardToBranch(GameTreeCursor gtc) {
		Vector ret = new Vector();
		GameMove mm = goForward(gtc);
		if( mm != null ) ret.addElement(mm);
		// Continues only through nodes with exactly one child, so it stops on a branch point or a
		// twig.
		while( gtc.currentNode().next!=null && gtc.currentNode().next.size()==1 )
			ret.addElement(goForward(gtc));
		return ret;
	}

	public synchronized Vector forwardBestToBranch(GameTreeCursor gtc) {
		Vector ret = new Vector();
		GameMove mm = goBestForward(gtc);
		if( mm != null ) ret.addElement(mm);
		while( gtc.currentNode().next!=null && gtc.currentNode().next.size()==1 )
			ret.addElement(goBestForward(gtc));
		return ret;
	}

	public synchronized Vector forwardDefaultToBranch(GameTreeCursor gtc) {
		Vector ret = new Vector();
		GameMove mm = goDefaultForward(gtc);
		if( mm != null ) ret.addElement(mm);
		while( gtc.currentNode().next!=null && gtc.currentNode().next.size()==1 )
			ret.addElement(goDefaultForward(gtc));
		return ret;
	}

	public synchronized Vector forwardDefaultToEnd(GameTreeCursor gtc) {
		Vector ret = new Vector();
		GameMove mm;
		while( (mm = goDefaultForward(gtc))!=null ) ret.addElement(mm);
		return ret;
	}

	public synchronized GameMove goBack(GameTreeCursor gtc) {
		if( gtc.currentNode().prev == null ) return null;
		gtc.backOneMove();
		return gtc.currentNode().move;
	}

	public synchronized Vector backwardToBranch(GameTreeCursor gtc) {
		Vector ret = new Vector();
		if( gtc.atRoot() ) return ret;
		ret.addElement(gtc.currentNode().move);
		gtc.backOneMove();
		// Steps back at least once, then keeps going while the node reached has a single child.
		while( !gtc.atRoot() && gtc.currentNode().next.size()==1 ) {
			ret.addElement(gtc.currentNode().move);
			gtc.backOneMove();
		}
		return ret;
	}

	public synchronized Vector backwardToNonBranch(GameTreeCursor gtc) {
		Vector ret = new Vector();
		// Moves up only while the parent has one child, recording the current move before each
		// step.
		while( !gtc.atRoot() && gtc.previousNode().next.size()==1 ) {
			ret.addElement(gtc.currentNode().move);
			gtc.backOneMove();
		}
		return ret;
	}

	// like forwardToBranch but goes backwards
	// EFFECTIVELY TRUNCATES MOVE SEQ AT TARGET MOVE!!! -- should fix this
	public synchronized Vector backwardToMove(GameMove target, GameTreeCursor gtc) {
		Vector ret1 = new Vector();
		Vector moves = gtc.moves;			// kinda wasteful -- speed up eventually!!!
		int msize = moves.size();
		int im;
		// Index 0 is the root, which has no move. If target is not on the path, im ends at msize
		// and nothing is returned or cut. Otherwise the moves after the target are returned newest
		// first and removed from the cursor's path.
		for( im=1; im<msize; im++ ) {
			if( ((GameTreeNode)moves.elementAt(im)).move.equals(target) ) break;
		}
		for( int im2=msize-1; im2>im; im2-- )
			ret1.addElement(((GameTreeNode)moves.elementAt(im2)).move);
		if( im<msize-1 ) moves.setSize(im+1);
		return ret1;
	}

	public synchronized boolean gotoNextTwig(GameTreeCursor gtc) {
		// Twigs are visited depth-first, first child first. From a twig, climb to the nearest
		// ancestor where the path came through a child other than the last, then descend through
		// first children from the next sibling. false means this was the last twig, and the cursor
		// is not moved.
		if( gtc.currentNode().next==null || gtc.currentNode().next.size()<=0 ) {
			// at a twig: go to next at this level or higher
			GameTreeNode current = gtc.currentNode();
			while( current.prev!=null ) {
				GameTreeNode oldc = current;
				current = current.prev;
				int nnext = current.next.size();
				if( nnext > 1 ) {
					Vector next = current.next;
					for( int i=0; i<=nnext-2; i++ ) {
						if( oldc == (GameTreeNode)next.elementAt(i) ) {
							current = (GameTreeNode)next.elementAt(i+1);
							while( current.next!=null && current.next.size()>0  ) {
								current = (GameTreeNode)current.next.firstElement();
							}
							setCursor(gtc,current); return true;
						}
					}
				}
			}
			return false;
		} else {
			// Not at a twig: descend through first children to the leftmost twig below.
			while( gtc.currentNode().next!=null && gtc.currentNode().next.size()>0  ) {
				gtc.forwardOneMove((GameTreeNode)gtc.currentNode().next.firstElement());
			}
			return true;
		}
	}

	public synchronized void gotoNextTwigWrap(GameTreeCursor gtc) {
		boolean notAtEnd = gotoNextTwig(gtc);
		if( !notAtEnd ) {
			// From the root, gotoNextTwig descends to the first twig, giving the wrap.
			setCursor(gtc,root);
			gotoNextTwig(gtc);
		}
	}

	// micro-method for setting a cursor to point to a given node
	protected static void setCursor(GameTreeCursor cc, GameTreeNode nn) {
		// Rebuilds the cursor path from the root, at index 0, down to nn by following prev links.
		cc.moves.removeAllElements();
		while( nn!=null ) { cc.moves.insertElementAt(nn,0); nn = nn.prev; }
	}

	public synchronized boolean gotoNextNodeOfDepth(GameTreeCursor gtc, int dd) {
		// Depth is the cursor's move count. A deeper cursor climbs to depth dd, and a shallower
		// one descends through first children, possibly stopping at a twig above dd. At depth dd
		// it moves to the next sibling branch at or above this level and descends toward dd again;
		// false means no later branch exists.
		int gtcd = gtc.numMoves();
		if( gtcd < dd ) {
			// point cursor down to non-twig at that depth
			while( gtcd<dd && gtc.currentNode().next!=null && gtc.currentNode().next.size()>0 ) {
				gtc.forwardOneMove((GameTreeNode)gtc.currentNode().next.firstElement());
				gtcd++;
			}
			return true;
		} else if( gtcd > dd ) {
			// point cursor up to non-twig at that depth
			GameTreeNode current = gtc.currentNode();
			while( gtcd>dd && current.prev!=null ) { current = current.prev; gtcd--; }
			setCursor(gtc,current);
			return true;
		} else {
			// point at next non-twig or fail
			GameTreeNode current = gtc.currentNode();
			while( current.prev!=null ) {
				GameTreeNode oldc = current;
				current = current.prev;
				gtcd--;
				int nnext = current.next.size();
				if( nnext > 1 ) {
					Vector next = current.next;
					for( int i=0; i<=nnext-2; i++ ) {
						if( oldc == (GameTreeNode)next.elementAt(i) ) {
							current = (GameTreeNode)next.elementAt(i+1);
								gtcd++;
								while( gtcd<dd && current.next!=null && current.next.size()>0 ) {
								current = (GameTreeNode)current.next.firstElement();
								gtcd++;
							}
							setCursor(gtc,current); return true;
						}
					}
				}
			}
			return false;
		}
	}

	public synchronized void gotoNextNodeOfDepthWrap(GameTreeCursor gtc, int dd) {
		boolean notAtEnd = gotoNextNodeOfDepth(gtc,dd);
		if( !notAtEnd ) {
			setCursor(gtc,root);
			gotoNextNodeOfDepth(gtc,dd);
		}
	}

	// goto next twig without a stipulation value; return false if
	// none found before wrapping; cursor is left at the end of the
	// starting line when it fails
	public synchronized boolean gotoNSTwigWrap(GameTreeCursor gtc) {
		GameTreeNode csave0 = gtc.currentNode();
			// note its identity for which no-stipulation doesn't count
		while( goForward(gtc) != null ) ;		// go to end of line
		GameTreeNode csave = gtc.currentNode();
			// note its identity to detect wrapping around
		for( ;; ) {
			GameTreeNode csave1 = gtc.currentNode();
			// The starting node never counts, so a call made on an unstipulated twig moves on.
			if( gtc.currentNode().stipVal==UNDEF_VAL && csave0 != csave1 ) return true;
			gotoNextTwigWrap(gtc);
			// Reaching the end of the starting line again means every twig was checked.
			if( gtc.currentNode() == csave ) return false;
		}
	}

	// movesOn[BF] yields vector of moves gone through to reach currentNode() from root()
	// R->most recent is first

	public synchronized Vector movesOnBoardR(GameTreeCursor gtc) {
		Vector ret = new Vector();
		Vector moves = gtc.moves;
		for( int im=moves.size()-1; im>=1; im-- )
			ret.addElement(((GameTreeNode)moves.elementAt(im)).move);
		return ret;		// discards null node for root
	}

	// movesOn[BF] yields vector of moves gone through to reach currentNode() from root()
	// F->most recent is last

	public synchronized Vector movesOnBoardF(GameTreeCursor gtc) {
		Vector ret = new Vector();
		Vector moves = gtc.moves;
		for( int im=1; im<moves.size(); im++ )
			ret.addElement(((GameTreeNode)moves.elementAt(im)).move);
		return ret;		// discards null node for root
	}

	public synchronized boolean isRoot(GameTreeCursor gtc) {
		return gtc.atRoot();
	}

	public synchronized boolean isTwig(GameTreeCursor gtc) {
		if( gtc.currentNode().next != null && gtc.currentNode().next.size()!=0 ) return false;
		else return true;
	}

	public synchronized void gotoRoot(GameTreeCursor gtc){
		setCursor(gtc,root);
	}

	protected synchronized GameTreeNode root() { return root; }

	// comments
	public synchronized String getComment(GameTreeCursor gtc) {
		return gtc.currentNode().comment;
	}
	public synchronized void setComment(String cc, GameTreeCursor gtc) {
		gtc.currentNode().comment = cc;		// has side effect
		changed = true;
	}

	// editing

	// erase current node; returns node contents; does nothing if node is root
	public synchronized GameMove eraseXNode(GameTreeCursor gtc) {
		// Stepping back first keeps the cursor off the removed node. gnext is cleared if it
		// pointed there, and values are recomputed with the turn at the parent.
		if( gtc.currentNode().prev != null ) {
			GameTreeNode csave = gtc.currentNode();			// location remembered only to be deleted
			GameMove m = csave.move;
			gtc.backOneMove();
			gtc.currentNode().next.removeElement(csave);
			if( gtc.currentNode().gnext == csave ) gtc.currentNode().gnext=null;
			updateVals(gtc.currentNode(),gtc.p1sturn(),false);
			changed = true;
			return m;
		} else return null;
	}

	// returns the node where recursion terminates -- i.e., the node
	// in this tree that matches nn
	public synchronized GameTreeNode mergeTrees(GameTreeNode nn, GameTreeNode pp,
				boolean p1turn, boolean makeCopy)
	{
		// Children are matched by move equality. p1turn is the turn at nn, so pp is updated with
		// !p1turn. Without makeCopy nn itself is attached and its prev rewired, while the source
		// tree's child list still holds it.
		Vector vnext = pp.next;
		if( vnext == null ) { pp.next = vnext = new Vector(1,1); }
		changed = true;
		GameMove m = nn.move;
		GameTreeNode match = null;
		int ns = vnext.size();
		for( int i=0; i<ns; i++ ) {
			if( ((GameTreeNode)vnext.elementAt(i)).move.equals(m) ) {
				match = (GameTreeNode)vnext.elementAt(i);
				break;
			}
		}
		if( match == null ) {
			if( makeCopy ) nn = treeCopy(nn);	// includes children, if any
			vnext.addElement(nn);
			nn.prev = pp;
			updateVals(pp,!p1turn,false);
			return nn;
		} else {
			// The match stands for nn, so a main line that went to nn now goes to it.
			if( pp.gnext == nn ) pp.gnext = match;
			Vector vnext2 = nn.next;
			if( vnext2!=null ) {
				int ns2 = vnext2.size();
				for( int i=0; i<ns2; i++ ) {
					// A matched node keeps its own fields; only nn's children are merged into it.
					mergeTrees((GameTreeNode)vnext2.elementAt(i),match,!p1turn,makeCopy);
				}
			}
			updateVals(pp,!p1turn,false);
			return match;
		}
	}

	// same but value is computed as mergeTrees is run and value is marked changed
	// if there's a changed value
	public synchronized GameTreeNode mergeTrees2(
				GameTreeNode nn, GameTreeNode pp,
				boolean p1turn, boolean makeCopy,
				boolean markNew, boolean markChanged)
	{
		Vector vnext = pp.next;
		if( vnext == null ) { pp.next = vnext = new Vector(1,1); }
		changed = true;
		GameMove m = nn.move;
		GameTreeNode match = null;
		int ns = vnext.size();
		for( int i=0; i<ns; i++ ) {
			if( ((GameTreeNode)vnext.elementAt(i)).move.equals(m) ) {
				match = (GameTreeNode)vnext.elementAt(i);
				break;
			}
		}
		if( match == null ) {
			if( makeCopy ) nn = treeCopy(nn);	// includes children, if any
			if( markNew ) {
				if( nn.comment==null ) nn.comment="";
				String comment = nn.comment;
				nn.comment = comment + "\n[new]\n";
			}
			vnext.addElement(nn);
			nn.prev = pp;
			updateVals(pp,!p1turn,markChanged);		// update parent's value
			return nn;
		} else {
			Vector vnext2 = nn.next;
			if( vnext2!=null && vnext2.size()>0 ) {
				int ns2 = vnext2.size();
				for( int i=0; i<ns2; i++ ) {
					mergeTrees2((GameTreeNode)vnext2.elementAt(i),match,
							!p1turn,makeCopy,markNew,markChanged);
				}
			} else {
				// leaf node
				if( (match.next==null || match.next.size()==0) && match.stipVal!=nn.stipVal ) {
					if( markChanged ) {
						if( match.comment==null ) match.comment="";
						String comment = match.comment;
						match.comment = comment + "\n[value disagreement: " + match.stipVal +
							" in main, " + nn.stipVal + " in secondary]\n";
					}
					// disagreeing values become undefined
					match.compVal = UNDEF_VAL;
					match.stipVal = UNDEF_VAL;
				}
			}
			updateVals(pp,!p1turn,markChanged);		// update parent's value
			return match;
		}
	}

	public synchronized void merge(GameTree gt2) {
		changed = true;
		Vector next2 = gt2.root().next;
		if( next2 == null ) return;
		for( int i=0; i<next2.size(); i++ ) {
			// false: the root's children are taken as player 2 to move, matching computeAllValues,
			// which gives the root to player 1.
			mergeTrees((GameTreeNode)next2.elementAt(i),root(),false,true);
		}
	}

	public synchronized void merge2(GameTree ht2, boolean markNew, boolean markChanged) {
		changed = true;
		Vector next2 = ht2.root().next;
		if( next2 == null ) return;
		for( int i=0; i<next2.size(); i++ ) {
			mergeTrees2((GameTreeNode)next2.elementAt(i),root(),false,true,markNew,markChanged);
		}
	}

	// creates a complete copy of nn and its subtrees -- *not* a copy of basic tree node
	public static synchronized GameTreeNode treeCopy(GameTreeNode nn) {
		GameTreeNode ret = nn.shallowCopy1();
		if( nn.next != null ) {
			ret.next = new Vector();
			for( int i=0; i<nn.next.size(); i++ ) {
				GameTreeNode cc = treeCopy((GameTreeNode)nn.next.elementAt(i));
				cc.prev = ret;		// of double-link version
				ret.next.addElement(cc);
				if( cc.isGameNode ) ret.gnext = cc;
			}
			return ret;
		} else return ret;
	}

	// go *to* next place that trees differ (such that next(this,gtc)
	// and next2(tree2,gtc2) both point to differences)
	// if none found before it returns to starting point, returns false
	public boolean findNextTreeDifference(GameTreeCursor gtc, GameTree tree2,
			GameTreeCursor gtc2, boolean valDiff, boolean extraANodes, boolean extraBNodes)
	{
		// The two cursors must point at corresponding nodes. The start node is tested last, after
		// the search wraps to it, and false means a full cycle found nothing. valDiff compares
		// compVal, extraBNodes looks for children only in tree2, and extraANodes for children only
		// in this tree.
		GameTreeNode startNode = gtc.currentNode();
		gotoNextJointNodeWrap(gtc,tree2,gtc2);
		for( ;; ) {
			GameTreeNode nn = gtc.currentNode();
			GameTreeNode nn2 = gtc2.currentNode();
			if( valDiff && nn.compVal != nn2.compVal ) return true;
			if( extraBNodes && nn2.next!=null ) {
				Vector next2 = nn2.next;
				int ns2 = next2.size();
				// If tree2 has more children, an extra one is proven without searching.
				if( nn.next == null || ns2 > nn.next.size() ) return true;
				for( int i=0; i<ns2; i++ ) {
					if( findChildMove(nn,((GameTreeNode)next2.elementAt(i)).move) ==null ) return true;
				}
			}
			if( extraANodes && nn.next!=null ) {
				Vector next = nn.next;
				int ns = next.size();
				if( nn2.next == null || ns > nn2.next.size() ) return true;
				for( int i=0; i<ns; i++ ) {
					if( findChildMove(nn2,((GameTreeNode)next.elementAt(i)).move) ==null ) return true;
				}
			}
			if( nn == startNode ) return false;
			gotoNextJointNodeWrap(gtc,tree2,gtc2);
		}
	}

	protected static GameTreeNode findChildMove(GameTreeNode nn, GameMove m) {
		if( nn.next == null ) return null;
		Vector next = nn.next;
		int nsize = next.size();
		for( int i=0; i<nsize; i++ ) {
			if( ((GameTreeNode)next.elementAt(i)).move.equals(m) ) {
				return (GameTreeNode)next.elementAt(i);
			}
		}
		return null;
	}

	// goto next node in this tree that also exists in tree2 (both must have
	// a child with the same move identity); wraps to the roots if none found
	public synchronized void gotoNextJointNodeWrap(GameTreeCursor gtc,
				 GameTree tree2, GameTreeCursor gtc2)
	{
		GameTreeNode nn = gtc.currentNode();
		GameTreeNode nn2 = gtc2.currentNode();
		Vector next = nn.next;
		Vector next2 = nn2.next;
		if( next!=null && next.size()>0 && next2!=null && next2.size()>0 ) {
			// try going forward in both trees
			int nsize = next.size();
			for( int i = 0; i<nsize; i++ ) {
				GameTreeNode cn2 = findChildMove(nn2,((GameTreeNode)next.elementAt(i)).move);
				if( cn2 != null ) {
					gtc.forwardOneMove((GameTreeNode)next.elementAt(i));
					gtc2.forwardOneMove(cn2);
					return;
				}
			}
		}
		// if you fall out, need to go up as well
		while( nn.prev != null ) {
			// Both trees climb in step, so the cursors must start on matching paths of equal
			// depth. Only siblings after the child just left are tried.
			GameTreeNode child = nn;
			nn = nn.prev; nn2 = nn2.prev;
			next = nn.next; next2 = nn2.next;
			int ich = next.indexOf(child);
			if( ich < 0 ) {
				System.out.println("!! GameTree.gotoNextJointNodeWrap: child not found");
				return;
			}
			int nsize = next.size();
			for( int i = ich+1; i<nsize; i++ ) {
				GameTreeNode cn2 = findChildMove(nn2,((GameTreeNode)next.elementAt(i)).move);
				if( cn2 != null ) {
					setCursor(gtc,(GameTreeNode)next.elementAt(i));
					setCursor(gtc2,cn2);
					return;
				}
			}
		}
		// fell off root in both trees -- reset cursors
		setCursor(gtc,root());
		setCursor(gtc2,tree2.root());
	}

	// for use by copySubTree below
	protected GameTree emptyTwinTree() {
		// copySubTree and treeDiff create their trees through this method, so an override decides
		// the class they return.
		return new GameTree();
	}

	// for use by difference methods
	public synchronized GameTree copySubTree(GameTreeCursor gtc) {
		GameTreeNode nn = gtc.currentNode();
		GameTree gt2 = emptyTwinTree();
		GameTreeCursor gtc2 = gt2.newCursor();
		// At the root the whole tree is copied.
		if( nn == root() ) {
			gt2.root = treeCopy(nn);
			gt2.setChanged(true);
			return gt2;
		} else {
			// here you should traverse *quickly* (direct pointers) instead of moving
			// back and forth via movesOnBoardR
			for( int im=1; im<gtc.moves.size()-1; im++ )		// but omit first,last (root,this) nodes
				gt2.makeMove(((GameTreeNode)gtc.moves.elementAt(im)).move.duplicate(),gtc2);
			// The replayed path ends at the parent. p1sturn() is the turn at the current node, as
			// mergeTrees expects.
			gt2.mergeTrees(gtc.currentNode(),gtc2.currentNode(),gtc.p1sturn(),true);
			return gt2;
		}
	}

	// makes a tree representing differences between old and new
	// Assumes the two trees have the same root (perhaps empty), with matching move labels
	public static GameTree treeDiff(GameTree oldt, GameTree newt) {
		// When nothing differs, the result keeps its empty root. Only moves are compared; changed
		// stipulations or comments alone give no difference.
		GameTree ret = newt.emptyTwinTree();
		GameTreeNode dd = treeDiffN(oldt.root,newt.root);
		if( dd != null ) ret.root = dd;
		ret.computeAllValues();
		ret.setChanged(true);
		return ret;
	}

	// returns null if no differences found in any children; otherwise returns
	// a copy of nnode with recursive copies of all children that have differences
	protected static GameTreeNode treeDiffN(GameTreeNode onode, GameTreeNode nnode) {
		GameTreeNode ret = null;
		Vector nnext = nnode.next;
		if( nnext != null ) {
			for( int i=0; i<nnext.size(); i++ ) {
				GameTreeNode nnode2 = (GameTreeNode)nnext.elementAt(i);
				GameTreeNode onode2 = findChildMove(onode,nnode2.move);
				GameTreeNode ncnode;
				// A move missing from the old tree is copied together with its whole subtree.
				if( onode2 == null ) ncnode = treeCopy(nnode2);
				else ncnode = treeDiffN(onode2,nnode2);
				if( ncnode != null ) {
					if( ret == null ) {
						// The copy carries the move only, not the stipulation or comment.
						ret = new GameTreeNode(null,nnode.move==null ? null : nnode.move.duplicate(),UNDEF_VAL);
						ret.next = new Vector(1,1);
					}
					ncnode.prev = ret;
					ret.next.addElement(ncnode);
				}
			}
			return ret;
		} else return ret;
	}

	public synchronized void makeXNodeGame(GameTreeCursor gtc) {
		makeNodeGame(gtc.currentNode());
	}

	/**
	 * At most one child per parent is a game node: the old gnext loses its flag.
	 */
	public synchronized void makeNodeGame(GameTreeNode nn) {
		// returns quietly unless hasChanged() results
		GameTreeNode pp = nn.prev;
		if( pp==null ) return;
		if( pp.gnext == nn ) return;
		changed = true;
		if( pp.gnext != null ) pp.gnext.isGameNode = false;
		pp.gnext = nn;
		nn.isGameNode = true;
	}

	public synchronized void makeXNodeGameToBranch(GameTreeCursor gtc) {
		GameTreeNode nn = gtc.currentNode();
		makeNodeGame(nn);
		// Marks upward until the parent is a branch point; the child directly below that branch is
		// the last one marked.
		while( nn.prev!=null && nn.prev.next.size()<=1 ) {
			nn = nn.prev;
			makeNodeGame(nn);
		}
	}

	public synchronized void makeXNodeGameToRoot(GameTreeCursor gtc) {
		GameTreeNode nn = gtc.currentNode();
		makeNodeGame(nn);
		while( nn.prev!=null ) {
			nn = nn.prev;
			makeNodeGame(nn);
		}
	}

	// valuation/stipulation manipulation

	// sets the stipulation value; the computed value is updated only for leaf nodes
	public synchronized void setVal(int v, GameTreeCursor gtc) {
		GameTreeNode current = gtc.currentNode();
		if( current == root() ) return;
		current.stipVal = v;
		changed = true;
		// Interior nodes keep the stipulation, but their value still comes from their children;
		// only a leaf passes it straight up. The parent is updated with the turn at the parent,
		// !p1sturn().
		if( (current.next == null) || (current.next.size() == 0) ) {
			current.compVal = current.stipVal;
			updateVals(current.prev,!gtc.p1sturn(),false);
		}
	}

	// note: will kill parent field, and set stipulation value.
	public synchronized void setValAndKillParentVal(int v, GameTreeCursor gtc) {
		GameTreeNode current = gtc.currentNode();
		if( current == root() ) return;
		current.prev.stipVal = UNDEF_VAL;
		setVal(v,gtc);
	}

	public synchronized int getVal(GameTreeCursor gtc) {
		return gtc.currentNode().compVal;
	}

	// recomputes nn's value from its children and propagates changes up the tree
	public synchronized void updateVals(GameTreeNode nn, boolean p1turn, boolean markChanged) {
		if( nn==null ) return;
		// Start one step past the worst value for the mover so any defined child replaces it:
		// player 1 maximizes from -10001, player 2 minimizes from 10001.
		int best = (p1turn ? -WIN_VAL-1 : WIN_VAL+1);
		boolean someUndef = false;
		Vector next = nn.next;
		// Requires nn.next to be non-null; a childless node must have an empty list here.
		int nsize = next.size();
		for( int i=0; i<nsize; i++ ) {
			GameTreeNode cc = (GameTreeNode)next.elementAt(i);
			int ccval = cc.compVal;
			// UNDEF_VAL (12345) is larger than WIN_VAL, so it has to be set aside here before the
			// comparison; otherwise it would win every maximization.
			if( ccval == UNDEF_VAL ) {
				someUndef = true;
			} else if( ( p1turn && best < ccval ) || ( !p1turn && best > ccval ) ) {
				best = ccval;
			}
		}
		if( nsize == 0 ) best = nn.stipVal;
		// if some child values were undef and the obvious value is a loss for the
		// *current* player then set it to undefined
		if( someUndef && ( ( p1turn && best < 0 ) || (!p1turn && best > 0) ) ) best = UNDEF_VAL;
		// Example with player 1 to move: children {5, UNDEF} give 5, but children {-10000, UNDEF}
		// give UNDEF_VAL. When every child is undefined, the sentinel has the losing sign and also
		// becomes UNDEF_VAL. Only a changed value is passed up, so the walk stops at the first
		// unaffected ancestor, which is evaluated with the other player to move.
		if( best != nn.compVal ) {
			if( markChanged ) {
				if( nn.comment==null ) { nn.comment=""; }
				String comment = nn.comment;
				nn.comment = comment + "\n[changed: " + nn.compVal + " -> " + best + "]\n";
			}
			nn.compVal = best;
			updateVals(nn.prev,!p1turn,markChanged);
		}
		return;
	}

	// in tree nn from whose POV is this position
	// note that new value obtained from children nodes.
	// this is a complete version of the algorithm
	public synchronized void computeValue(GameTreeNode nn, boolean p1turn) {
		// p1turn is the turn at nn, and the root is taken as player 1's. Leaves copy their
		// stipulation, so a leaf without one is UNDEF_VAL.
		if( (nn.next == null) || (nn.next.size() == 0) ) {
			nn.compVal = nn.stipVal;
			return;
		}
		int best = (p1turn ? -WIN_VAL-1 : WIN_VAL+1);
		Vector next = nn.next;
		int nsize = next.size();
		boolean someUndef = false;
		for( int i=0; i<nsize; i++ ) {
			GameTreeNode cc = (GameTreeNode)next.elementAt(i);
			computeValue(cc,!p1turn);
			int ccval = cc.compVal;
			if( ccval == UNDEF_VAL ) {
				someUndef = true;
			} else if( ( p1turn && best < ccval ) || ( !p1turn && best > ccval ) ) {
				best = ccval;
			}
		}
		// if some child values were undef and the obvious value is a loss for the
		// *current* player then set it to undefined
		if( someUndef && ( ( p1turn && best < 0 ) || (!p1turn && best > 0) ) ) best = UNDEF_VAL;
		nn.compVal = best;
	}


	public synchronized void computeAllValues() {
		computeValue(root(),true);
	}

	// these methods are used for navigation in the game file browser

	// wraps to root() after the last node
	public synchronized void gotoNextNodeWrap(GameTreeCursor gtc) {
		Vector next = gtc.currentNode().next;
		// Preorder: the first child if there is one; otherwise the next sibling of the nearest
		// ancestor that has one; otherwise the root.
		if( next != null && next.size() > 0 ) {
			gtc.forwardOneMove((GameTreeNode)next.elementAt(0));
			return;
		} else {
			GameTreeNode node = gtc.currentNode();
			for(;;) {
				if( node.prev==null ) {
					setCursor(gtc,root);
					return;
				}
				GameTreeNode child = node;
				node = node.prev;
				int ich = node.next.indexOf(child);
				if( ich < 0 ) {
					System.out.println("!! GameTree.gotoNextNodeWrap: child not found");
					return;
				}
				if( ich < node.next.size()-1 ) {
					// exists another child of parent -- use it
					setCursor(gtc,(GameTreeNode)node.next.elementAt(ich+1));
					return;
				}
				// if you fall out of this, loop -- node==parent
			}
		}
	}

	// returns true iff it finds one; if the search wraps back to the
	// original location, returns false with the cursor there
	public synchronized boolean gotoCommentNodeWrap(GameTreeCursor gtc) {
		GameTreeNode csave = gtc.currentNode();
		gotoNextNodeWrap(gtc);
		// An empty comment is non-null and counts. The starting node is checked last, after a full
		// cycle.
		while( gtc.currentNode().comment == null ) {
			if( gtc.currentNode() == csave ) return false;
			gotoNextNodeWrap(gtc);
		}
		return true;
	}

	public synchronized boolean gotoCommentNodeContaining(String ss, GameTreeCursor gtc) {
		GameTreeNode csave = gtc.currentNode();
		gotoNextNodeWrap(gtc);
		// indexOf makes the match case-sensitive, and an empty ss matches any non-null comment.
		while( gtc.currentNode().comment == null || gtc.currentNode().comment.indexOf(ss)==-1 ) {
			if( gtc.currentNode() == csave ) return false;
			gotoNextNodeWrap(gtc);
		}
		return true;
	}


	// recursive helper visiting all the nodes of a subtree
	private synchronized GameTreeStats stats1(GameTreeNode node) {
		GameTreeStats st = new GameTreeStats();
		st.nnodes = 1;
		if( node.next == null || node.next.size()==0 ) {
			// nutwigs counts twigs that have no stipulation.
			st.ntwigs = 1;
			if( node.stipVal == UNDEF_VAL ) st.nutwigs++;
		} else {
			Vector next = node.next;
			int nsize = next.size();
			for( int i=0; i<nsize; i++ ) {
				GameTreeStats st2 = stats1((GameTreeNode)next.elementAt(i));
				st.ntwigs += st2.ntwigs;
				st.nnodes += st2.nnodes;
				st.nutwigs += st2.nutwigs;
			}
		}
		return st;
	}

	public synchronized GameTreeStats treeStats1() { return stats1(root); }

	public synchronized GameTreeStats nodeStats1(GameTreeCursor gtc) {
		return stats1(gtc.currentNode());
	}
}
