import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

// ---------------------------------------------------------------
// ----- A parser for Twixt game records (PBeM format etc.) -----
// ---------------------------------------------------------------

public class TwixtTextParser {
	// regex strings for PBeM game record...
    static RE pbemGameRegex;		// global regexses for parsing
    static RE pbemMoveRegex;
    static RE pbemClistRegex;
    static RE pbemCoordRegex;
    static RE simpleGameRegex;	// global regexs for parsing "simple" format
    static RE simpleMoveRegex;
    
    static int A_offset;
    static int a_offset;
    
    static {
		String coordStrPat="([A-Z][A-Z]?)(\\d+)";
		String coordListStrPat="[A-Z][A-Z]?\\d+/[A-Z][A-Z]?\\d+(/[A-Z][A-Z]?\\d+)*";
		String clistListStrPat=coordListStrPat+"(,"+coordListStrPat+")*";
		// Group numbers used below depend on this nesting: 1 resign, 2 forfeit, 3-4 coordinates, 5
		// '-' with optional list 6, 10 '+' with optional list 11; each clist list adds three
		// groups.
		String moveStrPat="(Resign|Aufgabe)|(Forfeit)|([A-Z][A-Z]?)(\\d+)(-("+clistListStrPat+")?)?(\\+("+clistListStrPat+")?)?";
		String moveListStrPat="(\\s*\\d+[ \\t]+("+moveStrPat+")\\s)+";
		// Inside this pattern the move groups shift by 5 (group 5 wraps the move), so the last
		// column letter is group 21; adding any group above shifts it.
		String gameRecStrPat="O \\(vert\\)\\s+\\# \\(horz\\)\\s*[\\r\\n]+"+
			"[ \\t]*(\\S+)\\s+(\\S+)\\s*[\\r\\n]+"+		// player names
			"("+moveListStrPat+")"+
			"[\\r\\n\\t ]*([A-Z][ ]+)+([A-Z])\\s*[\\r\\n]+";
		String simpleGameSpat="(^|\\s)\\s*(((\\d+\\.?)?\\s*([A-Za-z]\\d+|swap|SWAP|Swap|resign|RESIGN|Resign|forfeit|FORFEIT|Forfeit)(\\s+|$))+)";
		String simpleMoveSpat="([A-Za-z])(\\d+)|(swap|SWAP|Swap)|(resign|RESIGN|Resign)|(forfeit|FORFEIT|Forfeit)";
		// getNumericValue maps letters case-insensitively: both 'A' and 'a' give 10, so a letter
		// minus A_offset is 0..25.
		A_offset=Character.getNumericValue('A');
		a_offset=Character.getNumericValue('a');
		try {
			pbemGameRegex=new RE(gameRecStrPat);
			pbemMoveRegex=new RE(moveStrPat);
			pbemClistRegex=new RE(coordListStrPat);
			pbemCoordRegex=new RE(coordStrPat);
			simpleGameRegex=new RE(simpleGameSpat);
			simpleMoveRegex=new RE(simpleMoveSpat);
		} catch(RESyntaxException e) {
			System.out.println("!! RESyntaxException in TwixtTextParser static initializer (should never happen)");
		}
    }
    
	// text must have the following general structure:
	// (stuff...)O (vert)...# (horz)
	// 
	// P1 P2
	// 1 <move>
	// 2 <move>
	// [...]
	// n Resign (or Forfeit)
	// 
	//  A B C D ...
	//
	// (followed by more stuff...)
	
	// if multi is false, a single game is read and the player names
	// are taken from the text.
	// if multi is true, all valid games (of size targetBdSize) are read from the
	// text and the player names are not set.
	// if targetBdSize is 0, the first game found determines the size
	// if the text contains no game record, an exception is thrown;
	// if no game of the right size is found, null will be returned
	static public TwixtGameTree pbem2TGTree(String text,boolean multi,int targetBdSize) throws TwixtTextParserException {
    	TwixtGameTree ret=new TwixtGameTree(99);		// initialize with imaginary 99x99 board
    	int A_offset = Character.getNumericValue('A');
    	boolean noInitialMatch=true;
    	int ngames=0;
    	int startPos2=0;		// current position in text--the beginning of the next game or EOF
    	while(pbemGameRegex.match(text,startPos2)) {	// for each game...
    		noInitialMatch=false;
    		String vplayer=pbemGameRegex.getParen(1);		// parse player names (vert. and horiz.)
    		String hplayer=pbemGameRegex.getParen(2);
    		String moveBlock=pbemGameRegex.getParen(3);		// the block of text containing the moves
    		String lastColLetter=pbemGameRegex.getParen(21);	// used for determining board size
    		// Advance past the whole game before the size test, so skipping a wrong-size game
    		// cannot match it again.
    		startPos2=pbemGameRegex.getParenEnd(0);
    		// E.g. last column letter X: 33-10+1 = 24.
    		int size=Character.getNumericValue(lastColLetter.charAt(0))-A_offset+1;
    		if(targetBdSize==0) targetBdSize=size;		// first game determines size if necessary
    		if(size!=targetBdSize) continue;			// wrong size; go to the next game (if any)
    		ngames++;
    		ret.setSize(size);
    		// Every accepted game is played into the same tree ret through a fresh cursor.
    		GameTreeCursor current=ret.newCursor();		// cursor for stepping through games with makeMove(...)
    		if(!multi) {		// only set player names if a single game (not multiple) is read
    			ret.player1=vplayer;
    			ret.player2=hplayer;
    			ret.gameTitle=ret.player1+"_"+ret.player2;
    		}
    		int startPos=0;
    		int val=GameTree.UNDEF_VAL;									// only important if game is ended by Resign
    		int iturn=1;
    		while(pbemMoveRegex.match(moveBlock,startPos)) {
    			startPos=pbemMoveRegex.getParenEnd(0);
    			if(pbemMoveRegex.getParenStart(1)!=-1 && pbemMoveRegex.getParen(1).length()>0) {		// it's a Resign move
    				val=(iturn==1 ? -GameTree.WIN_VAL:GameTree.WIN_VAL);			// -10000: loss for player 1 (not necessarily vert.), +10000: loss for player 2
    				ret.setVal(val,current);
    				break;
    			} else if(pbemMoveRegex.getParenStart(2)!=-1 && pbemMoveRegex.getParen(2).length()>0) {	// it's a Forfeit move
    				// Forfeit ends the moves without setting a value.
    				break;
    			}
    			String xx=(pbemMoveRegex.getParenStart(3)==-1 ? "":pbemMoveRegex.getParen(3));		// coordinates of the new move
    			String yy=(pbemMoveRegex.getParenStart(4)==-1 ? "":pbemMoveRegex.getParen(4));
    			int x0=Character.getNumericValue(xx.charAt(0))-A_offset;
    			int y0;
    			try { y0=Integer.parseInt(yy)-1; } catch(NumberFormatException e) {
    				throw new TwixtTextParserException("NumberFormatException while parsing moves");
    			}
    			if(x0<0 || y0<0 || x0>=size || y0>=size) {
    				throw new TwixtTextParserException("move coordinate off board ("+
    						x0+" "+y0+" "+size+")");
    			}
    			TwixtGameMove m;
    			// It is a long move when there is a non-empty '-' list or any '+' marker; plusNull
    			// records that no '+' appeared.
    			if((pbemMoveRegex.getParenStart(6)!=-1 && pbemMoveRegex.getParen(6).length()!=0) || 
    			   (pbemMoveRegex.getParenStart(10)!=-1 && pbemMoveRegex.getParen(10).length()!=0)) {	// it's a Long move (contains link lists)
    				String rlinkList=(pbemMoveRegex.getParenStart(6)==-1 ? "":pbemMoveRegex.getParen(6));
    				// The '-' list goes to rlinks and the '+' list to alinks; an empty string
    				// gives an empty array.
    				TwixtLink[] rlinks=parseLinkList(rlinkList,iturn);
    				String alinkList=(pbemMoveRegex.getParenStart(11)==-1 ? "":pbemMoveRegex.getParen(11));
    				TwixtLink[] alinks=parseLinkList(alinkList,iturn);
    				boolean plusNull=(pbemMoveRegex.getParenStart(10)==-1 || pbemMoveRegex.getParen(10).length()==0);
    				m=new TwixtGameMoveLong(x0,y0,iturn,plusNull,rlinks,alinks);
    			} else {		// it's a Short move (without link lists)
    				m=new TwixtGameMoveShort(x0,y0,iturn);
    			}
    			ret.makeMove(m,current);
    			iturn=3-iturn;		// alternate turns
    		}		// end of move loop...
    		if(!multi) break;
    	}
    	// No game text at all is an error; games found but none of the target size give null.
    	if(noInitialMatch) throw new TwixtTextParserException("initial regex failed to match");
    	if(ngames==0) ret=null;
    	return ret;
	}
	
	/**
	 * Each slash-separated list is a chain: consecutive coordinates form one link of player iturn.
	 * E.g. C5/D3 gives (2,4)/(3,2): dx 1, dy -2, ilink 1.
	 */
	private static TwixtLink[] parseLinkList(String text,int iturn) throws TwixtTextParserException {
		Vector linkVec=new Vector();
		Vector coordVec=new Vector();
		int startPos=0;
		while(pbemClistRegex.match(text,startPos)) {
			startPos=pbemClistRegex.getParenEnd(0);
			String clist=pbemClistRegex.getParen(0);
			coordVec.removeAllElements();
			{
				int startPos2=0;
				while(pbemCoordRegex.match(clist,startPos2)) {
					startPos2=pbemCoordRegex.getParenEnd(0);
					String xx=pbemCoordRegex.getParen(1);
					String yy=pbemCoordRegex.getParen(2);
					int x0=Character.getNumericValue(xx.charAt(0))-A_offset;
					int y0;
					try { y0=Integer.parseInt(yy)-1; } catch(NumberFormatException e) {
						throw new TwixtTextParserException("NumberFormatException while parsing coords");
					}
					coordVec.addElement(new Coord(x0,y0));
				}
			}
			if(coordVec.size()<2) throw new TwixtTextParserException("Length of coord list less than 2");
			for(int i=1;i<coordVec.size();i++) {
				Coord c0=(Coord)coordVec.elementAt(i-1);
				Coord c1=(Coord)coordVec.elementAt(i);
				if(c0.y<c1.y) {		// make sure c0 is "higher" than c1
					Coord temp=c0;
					c0=c1;
					c1=temp;
				}
				int ilink;
				int dx=c1.x-c0.x,dy=c1.y-c0.y;
				// The larger-y end is the anchor because every TwixtLink offset has negative dy;
				// equal y or any non-knight step throws.
				if(dx==2 && dy==-1) ilink=0;
				else if(dx==1 && dy==-2) ilink=1;
				else if(dx==-1 && dy==-2) ilink=2;
				else if(dx==-2 && dy==-1) ilink=3;
				else throw new TwixtTextParserException("Non-(1,2)-link coords");
				linkVec.addElement(new TwixtLink(c0.x,c0.y,ilink,iturn));
			}
		}
		TwixtLink[] ret=new TwixtLink[linkVec.size()];
		for(int i=0;i<linkVec.size();i++) ret[i]=(TwixtLink)linkVec.elementAt(i);
		return ret;
	}
	
	/**
	 * Reads only the first run of moves in text. Move numbers are optional and ignored; swap takes
	 * no turn and transposes every later coordinate.
	 */
	static public TwixtGameTree simple2TGTree(String text,int bdSize) throws TwixtTextParserException {
    	TwixtGameTree ret=new TwixtGameTree(bdSize);
		if(simpleGameRegex.match(text,0)) {
			String moveBlock=simpleGameRegex.getParen(2);
    		GameTreeCursor current=ret.newCursor();
    		int iturn=1;
    		boolean isSwapped=false;
    		int startPos=0;
    		while(simpleMoveRegex.match(moveBlock,startPos)) {	// for each move...
    			startPos=simpleMoveRegex.getParenEnd(0);
    			String swap=simpleMoveRegex.getParen(3);
    			if(swap!=null) {
    				isSwapped=true;
    				ret.isSwapped=true;
    				continue;
    			}
    			String resign=simpleMoveRegex.getParen(4);
    			if(resign!=null) {
					ret.makeResignMove(iturn,current);
    				break;
    			}
    			String forfeit=simpleMoveRegex.getParen(5);
    			if(forfeit!=null) {
					ret.makeForfeitMove(iturn,current);
    				break;
    			}
    			String xx=simpleMoveRegex.getParen(1);		// coordinates of the new move
    			String yy=simpleMoveRegex.getParen(2);
    			// E.g. j5: 19-10 = 9, so the move is (9,4).
    			int x0=Character.getNumericValue(xx.charAt(0))-A_offset;
    			if(x0>25) x0=x0+A_offset-a_offset;
    			int y0;
    			try { y0=Integer.parseInt(yy)-1; } catch(NumberFormatException e) {
    				throw new TwixtTextParserException("NumberFormatException while parsing moves");
    			}
    			// Checked before transposing; the board is square, so the swapped move stays on
    			// the board.
    			if(x0<0 || y0<0 || x0>=bdSize || y0>=bdSize) {
    				throw new TwixtTextParserException("move coordinate off board ("+
    						x0+" "+y0+" "+bdSize+")");
    			}
    			if(isSwapped) { int temp=x0; x0=y0; y0=temp; }
    			TwixtGameMoveShort m=new TwixtGameMoveShort(x0,y0,iturn);
    			ret.makeMove(m,current);
    			iturn=3-iturn;		// alternate turns
    		}		// end of move loop...
			return ret;
		} else {
    		throw new TwixtTextParserException("initial regex failed to match");
		}
	}
	
	
	private static class Coord {
		public int x,y;
		public Coord(int xx,int yy) { x=xx; y=yy; }
	}
}
