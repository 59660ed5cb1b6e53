import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Converts a Twixteus binary game file into a TwixtGameTree. The board links and stored moves live
 * in static fields shared by every call.
 */
public class TwixteusParser {

	/**
	 * A link as Twixteus stores it: a peg plus one of eight knight-move directions jl.
	 */
	private static class TwTwixtLink {

		public int x, y;
		/*
		 * Twixtlink of neighbor in direction jl from peg at (x,y) link al = 0,
		 * 1, 2, 3, 4, 5, 6, 7: (x,y) -> (x+1,y-2) : (x,y) -> (x+2,y-1) : (x,y)
		 * -> (x+2,y+1) : (x,y) -> (x+1,y+2) : (x,y) -> (x-1,y+2) : (x,y) ->
		 * (x-2,y+1) : (x,y) -> (x-2,y-1) : (x,y) -> (x-1,y-2)
		 */
		public int jl;
		/**
		 * tx, ty and tjl re-anchor a link for TwixtLink. Directions 2 to 5 move the anchor to the
		 * far peg, so both ends of one link give the same result. For example, jl 0 from (3,5) and
		 * jl 4 from (4,3) both give (3,5) with direction 1.
		 */
		private static int[] tx = { 0, 0, 2, 1, -1, -2, 0, 0 };
		private static int[] ty = { 0, 0, 1, 2, 2, 1, 0, 0 };
		private static int[] tjl = { 1, 0, 3, 2, 1, 0, 3, 2 };

		/**
		 * Offset of the far peg for each direction jl.
		 */
		private static int[] dx = { 1, 2, 2, 1, -1, -2, -2, -1 };
		private static int[] dy = { -2, -1, 1, 2, 2, 1, -1, -2 };

		public TwTwixtLink(int xx, int yy, int jjl) {
			x = xx;
			y = yy;
			jl = jjl;
		}

		/**
		 * Vector.removeElement in initLinks matches links through this. A link stored from its
		 * other end does not compare equal.
		 */
		public boolean equals(Object oo) {
			// system to use for comparing TwTwixtLinks
			TwTwixtLink other = (TwTwixtLink) oo;
			return ((x == other.x) && (y == other.y) && (jl == other.jl) ) ? true : false;
		}

		/**
		 * Cross-product test. It is true only if each link's ends lie strictly on opposite sides
		 * of the other's line, so links that share a peg, touch or are collinear do not intersect.
		 */
		public boolean intersects(int xx, int yy, int dir) {
			// does the link from (xx,yy) to (xx,yy)+dir intersect this link ?

			int dx1 = dx[jl], dy1 = dy[jl], dx2 = dx[dir], dy2 = dy[dir];
			return ((((x - xx) * dy2 - (y - yy) * dx2)
					* ((x + dx1 - xx) * dy2 - (y + dy1 - yy) * dx2) < 0)
					&& (((xx - x) * dy1 - (yy - y) * dx1)
							* ((xx + dx2 - x) * dy1 - (yy + dy2 - y) * dx1) < 0)) ? true
					: false;
		}

		/**
		 * Coordinates stay 0-based; only the anchor and the direction change.
		 */
		public TwixtLink toTwixtLink(int ic) {
			// convert to TGF TwixtLink, with specified owner
			return new TwixtLink(x + tx[jl], y + ty[jl], tjl[jl], ic);
		}
	}

	private static class TwMove {

		public int x, y;
		/*
		 * At move i, peg at (x,y) (x and y are 0-based).
		 * 
		 * f4 = bit mask of link directions from peg (x,y): existing
		 * twixtlinks crossed by a link in such a direction are removed at
		 * move i.
		 * 
		 * f5 = bit mask indicating the twixtlinks that are created at move i:
		 * if f5 & 1 << jl the Twixtlink in direction jl from (x,y) is created.
		 */
		public int f4, f5;

		/**
		 * The parser passes the file's jl byte as rFlags and its ic byte as aFlags.
		 */
		public TwMove(int xx, int yy, int rFlags, int aFlags) {
			x = xx;
			y = yy;
			f4 = rFlags;
			f5 = aFlags;
		}
	}

	// twixtlinks currently on the board, and the moves read so far
	private static Vector TwTwixtLinks = new Vector();
	/**
	 * Indexed by move number minus one. A later record with the same number overwrites the earlier
	 * one.
	 */
	private static TwMove[] TwMoves = new TwMove[300];

	private static int bit0 = 1, bit1 = 2, bit2 = 4, bit3 = 8, bit4 = 16,
			bit5 = 32, bit6 = 64, bit7 = 128;

	// mask bits for boolean flags

	public static TwixtGameTree twixteus2TGTree(DataInputStream dis)
			throws TwixteusParserException, IOException {
		// returns a generated TwixtGameTree read from the Twixteus file attached to dis.

		int bdsize, version, owner, ownerColor, result, iturn, mnum, hdr, val, ix, iy, jl, last_mnum, x, y;
		byte[] ch = new byte[30];
		String p1name, p2name, comment, startDate, endDate, resultString, commentString, debug;
		boolean oddOwner, isGmove, replayPeg;
		TwixtGameMove m;
		TwixtGameTree ret = new TwixtGameTree(99);
		GameTreeCursor cur = ret.newCursor();

		// Header fields must be read in file order. Every read, including the skipped ones, keeps
		// later fields aligned.
		version = dis.readUnsignedShort();
		if (version < 200) {
			throw new TwixteusParserException(
					"!! Twixteus file must be version 2.00 or greater");
		}
		owner = dis.readUnsignedShort();
		if ((owner != 1) && (owner != 2)) {
			throw new TwixteusParserException("!! Twixteus 'owner' != 1 or 2");
		}
		dis.readUnsignedShort(); // skip unused field
		p1name = readString(dis, 30, ch);
		// Fields are fixed at 30 bytes; trim drops trailing padding up to space, NUL included.
		p1name = p1name.trim();
		p2name = readString(dis, 30, ch);
		p2name = p2name.trim();
		comment = readString(dis, 30, ch);
		comment = comment.trim();
		bdsize = dis.readUnsignedByte();
		if ((bdsize < 3) || (bdsize > 64)) {
			throw new TwixteusParserException(
					"!! Twixteus board size out of range");
		}
		ret.setSize(bdsize);
		ownerColor = dis.readUnsignedByte();
		if ((ownerColor != 0) && (ownerColor != 1)) {
			throw new TwixteusParserException(
					"!! Twixteus 'ownerColor' != 0 or 1");
		}
		dis.readUnsignedShort(); // skip unused field
		result = dis.readUnsignedShort();
		if (result > 3) {
			throw new TwixteusParserException("!! Twixteus result > 3");
		}
		startDate = readDate(dis);
		endDate = readDate(dis);
		// ------------------------------------------------------ header matter read, now read
		// moves
		oddOwner = (owner + ownerColor) % 2 == 1;
		if (oddOwner) {
			ret.player1 = p1name;
			ret.player2 = p2name;
		} else {
			ret.player2 = p1name;
			ret.player1 = p2name;
		}
		resultString = "";
		// Result 1 means the file owner won, 2 the other player, and 3 a tie; 0 leaves the result
		// empty.
		if (result == 1) {
			resultString = (owner == 1 ? p1name : p2name) + " wins";
		} else if (result == 2) {
			resultString = (owner == 1 ? p2name : p1name) + " wins";
		} else if (result == 3) {
			resultString = "tie";
		}
		commentString = "Vertical: " + ret.player1 + "\n" + "Horizontal: "
				+ ret.player2 + "\n" + "Comment: " + comment + "; "
				+ "Result: " + resultString + "\n" + "Start date: " + startDate
				+ "\n" + "End date: " + endDate + "\n";

		ret.setComment(commentString, cur);
		iturn = 1;
		last_mnum = 0;
		// Each move record is 6 bytes: hdr, low move-number byte, ix, iy, jl (removal flags), ic
		// (created links). A tail shorter than 6 bytes is ignored.
		while (dis.available() >= 6) {
			hdr = dis.readUnsignedByte();
			mnum = dis.readUnsignedByte();
			ix = dis.readUnsignedByte();
			iy = dis.readUnsignedByte();
			jl = dis.readUnsignedByte();
			int ic = dis.readUnsignedByte();
			// The low nibble of hdr supplies the high bits: hdr 0x31 with byte 4 is move 260, and
			// the high nibble 3 is val.
			mnum += 256 * (hdr & 0x0f);
			// A number may repeat or go back, which starts a variation, but may not skip ahead.
			if ((mnum < 1) || (mnum > last_mnum + 1)) {
				throw new TwixteusParserException(
						"!! Twixteus bad move number");
			}
			last_mnum = mnum;
			val = (hdr & 0xf0) >> 4;
			// The low 6 bits hold the 1-based coordinate. Bit 6 carries a comment mark; bit 7 is
			// the replay flag in ix and the Gmove flag in iy.
			x = (ix & 0x3f) - 1;
			y = (iy & 0x3f) - 1;
			if ((x < 0) || (x >= bdsize) || (y < 0) || (y >= bdsize)) {
				throw new TwixteusParserException("!! Twixteus (x,y) off board");
			}
			isGmove = ((iy & bit7) != 0);
			replayPeg = ((ix & bit7) != 0);
			// ix bit 6 adds 2 and iy bit 6 adds 1, giving 1 weak, 2 strong, 3 forced.
			int commentCode = 0;
			if ((ix & bit6) != 0)
				commentCode += 2;
			if ((iy & bit6) != 0)
				commentCode += 1;
			TwMoves[mnum - 1] = new TwMove(x, y, jl, ic);
			// ----------------------------------------
			while (cur.numMoves() > mnum - 1) {
				ret.goBack(cur);
				iturn = 3 - iturn;
			}
			debug = null;
			// No removal flags and no replay means a plain peg move.
			if ((jl == 0) && (!replayPeg)) {
				m = new TwixtGameMoveShort(x, y, iturn);
			} else { // it's a long move
				// Must run before rlist, because rlist tests against the links this rebuilds from
				// the moves before mnum.
				initLinks(mnum);
				TwixtLink[] rlinks = convertLinks(rlist(x, y, jl), iturn);
				TwixtLink[] alinks = convertLinks(alist(x, y, ic), iturn);
				// x is overwritten only after both link lists were built from the real
				// coordinates.
				if (replayPeg) {
					// x value marking a replay move
					x = -3;
					debug = "*replay*";
				}
				m = new TwixtGameMoveLong(x, y, iturn, false, rlinks, alinks);
			}
			if (isGmove) {
				ret.makeGmove(m, cur);
			} else {
				ret.makeMove(m, cur);
			}
			// val 2 sets no value and 3 sets 0. Values 1 and 4 give ±5000, with the sign set by
			// oddOwner. Any other val throws after the move is already in the tree.
			if (val == 3) {
				ret.setValAndKillParentVal(GameTree.TIE_VAL, cur);
			} else if (val != 2) {
				if (((val == 1) && oddOwner) || ((val == 4) && !oddOwner)) {
					ret.setValAndKillParentVal(-5000, cur);
					
		    	} else if (((val == 4) && oddOwner) || ((val == 1) && !oddOwner)) {
					ret.setValAndKillParentVal(5000, cur);
		    	} else {
					throw new TwixteusParserException(
							"!! Twixteus val != 1, 2, 3, 4");
				}
			}
			if (commentCode == 1) {
				ret.setComment("? - schwach - weak\n", cur);
			} else if (commentCode == 2) {
				ret.setComment("! - stark - strong\n", cur);
			} else if (commentCode == 3) {
				ret.setComment("= - erzwungen - forced\n", cur);
			}
			if (debug != null) {
				ret.setComment(debug, cur);
			}
			iturn = 3 - iturn;
		}
		return ret;
	}

	/**
	 * Decodes len bytes with the platform default charset and leaves the padding for the caller to
	 * trim.
	 */
	private static String readString(DataInputStream dis, int len, byte[] buf)
			throws IOException {

		dis.readFully(buf, 0, len);
		return new String(buf, 0, len);
	}

	/**
	 * Reads a 6-byte real: 32 mantissa bits, 8 more mantissa bits, then an exponent biased by 128.
	 * hi 0 means no date.
	 */
	private static String readDate(DataInputStream dis) throws IOException {

		int hi = dis.readInt();
		int mid = dis.readUnsignedByte();
		int exp = dis.readUnsignedByte();
		if (hi == 0)
			return "";
		// For example, hi 0x40000000, mid 0, exp 130 gives (0.5 + 0.25) * 4 = 3.
		double rr = (0.5 + hi * Math.pow(2, -32) + mid * Math.pow(2, -40))
				* Math.pow(2, exp - 128);
		// Printed as the whole part, two fraction digits, then four more, without leading zeros:
		// 2.5 gives "2.50.0".
		String ret = ((int) rr) + ".";
		rr = 100 * (rr - (int) rr);
		ret += ((int) rr) + ".";
		rr = 10000 * (rr - (int) rr);
		ret += ((int) (rr + 0.5));
		return ret;
	}

	/**
	 * Rebuilds TwTwixtLinks from scratch, replaying stored moves in number order, so only the
	 * moves now stored below mnum count.
	 */
	private static void initLinks(int mnum) {
		// create list of Twixtlinks formed by moves 0 thru mnum - 2

		TwMove m;
		TwTwixtLink[] removed;

		TwTwixtLinks.removeAllElements();
		for (int i = 0; i < mnum - 1; ++i) {
			m = TwMoves[i];
			if ((m.f5 != 0) || (m.f4 != 0)) {
				// add in f5, take out f4
				if (m.f4 != 0) {
					removed = rlist(m.x, m.y, m.f4);
					for (int k = 0; k < removed.length; ++k) {
						TwTwixtLinks.removeElement(removed[k]);
					}
				}
				for (int j = 0; j < 8; ++j) {
					if ((m.f5 & 1 << j) != 0) {
						TwTwixtLinks.addElement(new TwTwixtLink(m.x, m.y, j));
					}
				}
			}
		}
	}

	/**
	 * Links crossed by any flagged direction from (x,y). Each link appears once even if several
	 * directions cross it.
	 */
	private static TwTwixtLink[] rlist(int x, int y, int flags) {
		// return list of twixtlinks removed by the move at (x,y)

		TwTwixtLink link;
		Vector rv = new Vector();
		for (int j = 0; j < TwTwixtLinks.size(); ++j) {
			link = (TwTwixtLink) TwTwixtLinks.elementAt(j);
			// see if link is one of the TwixtLinks removed by moving at (x,y)
			for (int k = 0; k < 8; ++k) {
				if (((flags & (1 << k)) != 0) && (link.intersects(x, y, k))) {
					rv.addElement(link);
					break;
				}
			}
		}
		TwTwixtLink[] ret = new TwTwixtLink[rv.size()];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = (TwTwixtLink) rv.elementAt(i);
		}
		return ret;
	}

	/**
	 * One link per set bit, in direction order 0 to 7. Flags 0 give an empty array.
	 */
	private static TwTwixtLink[] alist(int x, int y, int flags) {
		// return list of twixtlinks created by move at (x,y)

		Vector rv = new Vector();
		for (int k = 0; k < 8; ++k) {
			if ((flags & (1 << k)) != 0) {
				rv.addElement(new TwTwixtLink(x, y, k));
			}
		}
		TwTwixtLink[] ret = new TwTwixtLink[rv.size()];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = (TwTwixtLink) rv.elementAt(i);
		}
		return ret;
	}

	private static TwixtLink[] convertLinks(TwTwixtLink[] links, int ic) {
		// convert a standard TwTwixtLink array to a TGF link array with specified owner

		TwixtLink[] ret = new TwixtLink[links.length];
		for (int i = 0; i < links.length; ++i) {
			ret[i] = links[i].toTwixtLink(ic);
		}
		return ret;
	}
}
