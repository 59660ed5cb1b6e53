// --------------------------------------------------------------------------------
// ----- A link on a twixt board, from one hole to another, identified by
// ----- color (player) 
// --------------------------------------------------------------------------------

public class TwixtLink {
	public int lx,ly,ilink;			// ilink indexes the offsets in dx/dy
	public int icolor;	// color/player
	/**
	 * A link with index i joins (lx,ly) to (lx+dx[i], ly+dy[i]). Every dy is negative, so the
	 * stored end is the one with the larger y; index 0 at (3,5) reaches (5,4).
	 */
	protected static int[] dx={2,1,-1,-2},dy={-1,-2,-2,-1};
	public TwixtLink(int xx,int yy,int ii,int cc) { lx=xx; ly=yy; ilink=ii; icolor=cc; }
	public TwixtLink(TwixtLink tl) { this.lx=tl.lx; this.ly=tl.ly; this.ilink=tl.ilink; this.icolor=tl.icolor; }
	public boolean equals(TwixtLink ll) { return (lx==ll.lx && ly==ll.ly && ilink==ll.ilink && icolor==ll.icolor ? true:false); }
	public boolean equals(Object oo) {
		TwixtLink ll=(TwixtLink)oo;
		return (lx==ll.lx && ly==ll.ly && ilink==ll.ilink && icolor==ll.icolor ? true:false);
	}
	public String toString() {
		return coordString(lx,ly)+"/"+coordString(lx+dx[ilink],ly+dy[ilink]);
	}
	/**
	 * With flipped set, each end is printed with its x and y swapped.
	 */
	public String toString(boolean flipped) {
		if(flipped) return coordString(ly,lx)+"/"+coordString(ly+dy[ilink],lx+dx[ilink]);
		else return coordString(lx,ly)+"/"+coordString(lx+dx[ilink],ly+dy[ilink]);
	}
	/**
	 * Columns past Z get two letters, with the prefix first: x=27 gives "AB", and x=2, y=4 gives
	 * "C5" because rows are printed 1-based.
	 */
	protected static String coordString(int x,int y) {
		byte[] buf1=new byte[1];
		buf1[0]=(byte)('A'+x%26);
		String ret=(new String(buf1));
		if(x>=26) {
			int x1=(x/26)-1;
			buf1[0]=(byte)('A'+x1);
			ret=(new String(buf1))+ret;
		}
		ret=ret+(y+1);
		return ret;
	}
	/**
	 * Compares by lx, then ly, then ilink, then icolor, and returns -1, 0 or 1.
	 */
	public int cmp(TwixtLink ll) {
		if(lx>ll.lx) return 1;
		else if(lx<ll.lx) return -1;
		if(ly>ll.ly) return 1;
		else if(ly<ll.ly) return -1;
		if(ilink>ll.ilink) return 1;
		else if(ilink<ll.ilink) return -1;
		if(icolor>ll.icolor) return 1;
		else if(icolor<ll.icolor) return -1;
		return 0;
	}
	public void reflectH(int bs) {
		lx=bs-1-lx;
		// Since dx[3-i] equals -dx[i] and dy[3-i] equals dy[i], index 3-i is the x-mirror of index
		// i.
		ilink=3-ilink;
	}
	/**
	 * Mirroring y makes dy positive, so the anchor moves to the other end to keep it the larger-y
	 * end. With bs 24, index 0 at (3,5) becomes index 3 at (5,19), which reaches (3,18).
	 */
	public void reflectV(int bs) {
		if(ilink==0) {
			lx+=2;
			ly=bs-ly;
			ilink=3;
		} else if(ilink==1) {
			lx+=1;
			ly=bs+1-ly;
			ilink=2;
		} else if(ilink==2) {
			lx+=-1;
			ly=bs+1-ly;
			ilink=1;
		} else if(ilink==3) {
			lx+=-2;
			ly=bs-ly;
			ilink=0;
		}
	}
}
