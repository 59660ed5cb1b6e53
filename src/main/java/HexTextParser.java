import java.util.Vector;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This is a class with static methods that parse text versions of games
 * and return the game as a HexGameTree. No state is kept, so only
 * static methods are provided.
 *
 * These are simple parsers which look for simple patterns in the input
 * text. They do not use explicit grammars (as with, say, ANTLR),
 * just Regexes and ad hoc processing.
 */
public class HexTextParser {
    /**
     * Compiled in the static initializer block.
     */
    static RE psGameRegex, psMoveRegex;
    static RE pbemGameRegex, pbemMoveRegex;
    static RE simpleGameRegex, simpleMoveRegex;

    /**
     * Numeric values of 'A' and 'a', used to turn column letters into indices.
     */
    static int A_offset = Character.getNumericValue('A');
    /**
     * getNumericValue gives 10 for both 'A' and 'a', so both offsets are 10 and column letters map
     * regardless of case: 'C' or 'c' gives 12-10 = 2.
     */
    static int a_offset = Character.getNumericValue('a');
    static {
        // Groups: 1 and 2 are the player names, 3 the block of numbered move lines, 7 the optional
        // winner named before "wins".
        String spat1 = "-+HISTORY-+[ \\t\\r\\n>]*(\\S+)\\s+(\\S+)[ \\t\\r\\n>]*(([ \\t>]*\\d+\\.[^\\n\\r]*([\\n\\r]+|$))+)([ \\t\\r\\n>]*(\\S+)\\s+wins\\.?)?";
        // Groups: 1 resign, 2 the swap: prefix, 3 column letter, 4 row number.
        String spat2 = "(resign)|(swap:)?([A-Z])(\\d+)";
        // Groups: 1 vertical player, 2 horizontal player, 3 the move lines (a number and a move,
        // optionally a second pair), 9 the last column letter of the board header.
        String spat3 = "Vert\\s+Horz\\s*[\\r\\n]+[ \\t>]*(\\S+)\\s+(\\S+)\\s*[\\r\\n]+(([ \\t>]*\\d+[ \\t]+([A-Z]\\d+|Resign|Forfeit)([ \\t]+\\d+[ \\t]+([A-Z]\\d+|Resign|Forfeit))?[ \\t]*[\\r\\n]+)+)[>\\r\\n\\t ]*([A-Z][ ])+([A-Z])\\s*[\\r\\n]";
        // Groups: 1 Resign, 2 Forfeit, 3 column letter, 4 row number. Bare move numbers have no
        // letter, so they never match.
        String spat4 = "(Resign)|(Forfeit)|([A-Z])(\\d+)";
        // Group 2 is the run of optionally numbered moves. The match must begin at the start of
        // the text or after whitespace.
        String simpleGameSpat = "(^|\\s)\\s*(((\\d+\\.?)?\\s*([A-Za-z]\\d+|swap|SWAP|Swap|resign|RESIGN|Resign|forfeit|FORFEIT|Forfeit)(\\s+|$))+)";
    	// Groups: 1 letter and 2 digits of a coordinate, 3 swap, 4 resign, 5 forfeit.
    	String simpleMoveSpat = "([A-Za-z])(\\d+)|(swap|SWAP|Swap)|(resign|RESIGN|Resign)|(forfeit|FORFEIT|Forfeit)";
        try {
            psGameRegex = new RE(spat1);
            psMoveRegex = new RE(spat2);
            pbemGameRegex = new RE(spat3);
            pbemMoveRegex = new RE(spat4);
            simpleGameRegex = new RE(simpleGameSpat);
            simpleMoveRegex = new RE(simpleMoveSpat);
        } catch (RESyntaxException e) {
            // actually, this can't happen
            System.out.println("!! RESyntaxException in HexTextParser static initializer (should never happen)");
        }
    }

    /**
     * Parse a tree text file prepared for PlaySite and return a HexGameTree.
     * This method reads the first or all games in the text file.
     * Player names and the game title are only set when a single game is read.
     */
    static public HexGameTree playsite2Htree(String text, boolean multi, int targetBdSize) throws HexTextParserException {
        HexGameTree ret = new HexGameTree(99); //use bigger board than anyone will play
        // No match at all throws; matches that only miss the target size return null.
        boolean noInitialMatch = true;
        int ngames = 0;
        int startPos2 = 0;

        while (psGameRegex.match(text, startPos2)) {
            noInitialMatch = false;

            //store initial user names, final val, and moves
            String player1 = psGameRegex.getParen(1);
            String player2 = psGameRegex.getParen(2);
            // Group 7 is optional. getParenStart gives -1 when the win clause is absent, which
            // leaves winner empty.
            String winner = (psGameRegex.getParenStart(7) == -1) ? "" : psGameRegex.getParen(7);
            String moveBlock = psGameRegex.getParen(3);
            // Advance before the continue below, so a skipped game is not matched again.
            startPos2 = psGameRegex.getParenEnd(0);
            // 10000 means player1 won and -10000 means player2 won. 12345 marks no recognized
            // winner, and the swap negation leaves it unchanged.
            int val;
            if (winner.equals(player1)) {
                val = GameTree.WIN_VAL;
            } else if (winner.equals(player2)) {
                val = -GameTree.WIN_VAL;
            } else {
                val = GameTree.UNDEF_VAL;
            }

            //extract move info (best to preparse because of "swap:" problem)
                //... vector contains arrays: {resign, swap:, column letter, row number}
            Vector moves = new Vector();
            int startPos = 0;
            while (psMoveRegex.match(moveBlock, startPos)) {
                startPos = psMoveRegex.getParenEnd(0);
                String resign = (psMoveRegex.getParenStart(1) == -1) ? "" : psMoveRegex.getParen(1);
                String swap = (psMoveRegex.getParenStart(2) == -1) ? "" : psMoveRegex.getParen(2);
                String column = (psMoveRegex.getParenStart(3) == -1) ? "" : psMoveRegex.getParen(3);
                String row = (psMoveRegex.getParenStart(4) == -1) ? "" : psMoveRegex.getParen(4);
                moves.addElement(new String[]{resign, swap, column, row});
            }

            //a "swap:" on the second move mirrors the first move and flips the result
            boolean swapped;
            // Only a swap: in the second entry counts. Dropping entry 0 leaves the swap entry's
            // coordinate as the opening move. Later coordinates are transposed and the player
            // names exchanged to match.
            if (moves.size() > 1 && ((String[]) moves.elementAt(1))[1].length() > 0) { //second move is "swap:"
                swapped = true;
                if (val != GameTree.UNDEF_VAL) {
                    val = -val;
                }
                moves.removeElementAt(0);
            } else {
                swapped = false;
            }

            //vector of HexGameMoves
            int iturn = 1;
            // If no stones are placed, max stays negative and the board gets the smallest size,
            // 10.
            int max = -99999; //for determining board size
            Vector moves2 = new Vector();
            for (int nm = 0; nm<moves.size(); nm++) {
                String[] part = (String[]) moves.elementAt(nm);
                // Every entry without resign becomes a stone, including a swap: entry's
                // coordinate.
                if (part[0].length() <= 0) {
                    // Both axes are 0-based: "C5" gives (2, 4).
                    int x0 = Character.getNumericValue(part[2].charAt(0))-A_offset;
                    int y0;
                    try {y0 = Integer.parseInt(part[3])-1;} catch (NumberFormatException e){
                        throw new HexTextParserException("NumberFormatException while parsing moves");
                    }
                    // max tracks the largest 0-based coordinate on either axis.
                    if (max < x0) max = x0;
                    if (max < y0) max = y0;
                    if ((x0 < 0) || (y0 < 0)) {
                        throw new HexTextParserException("move coordinate < 0");
                    }

                    HexGameMove m = null;
                    if (swapped) {
                        m = new HexGameMove(y0, x0, iturn);
                    } else {
                        m = new HexGameMove(x0, y0, iturn);
                    }
                    moves2.addElement(m);
                    // 3-iturn alternates the turns 1, 2, 1, ...
                    iturn = 3-iturn; //alternate turns
                } else { //no moves allowed after "resign"
                    if (nm != moves.size()-1) { //"resign" must be the last move
                        throw new HexTextParserException("'resign' before last move");
                    }
                    // The resign entry adds no move, and the result value goes on the last stone.
                    break;
                }
            }

            //find board size
            int size;
            // Picks the smallest of 10, 14 or 18 that holds the largest coordinate: column M
            // (index 12) gives 14.
            if (max < 10) size = 10;
            else if (max < 14) size = 14;
            else if (max < 18) size = 18;
            else {
                throw new HexTextParserException("move coordinate > 18");
            }
            // A zero target locks onto the first kept game's size, so in multi mode later games
            // must match it.
            if (targetBdSize == 0) targetBdSize = size; //anything
            if (size != targetBdSize) continue;
            ngames++;
            // The size is set for each kept game, replacing the 99 used at construction.
            ret.setSize(size);
            if (!multi) {
                if (swapped) {
                    ret.player1 = player2;
                    ret.player2 = player1;
                } else {
                    ret.player1 = player1;
                    ret.player2 = player2;
                }
                ret.gameTitle = ret.player1 + "_" + ret.player2;
            }

            //make moves
            GameTreeCursor current = ret.newCursor();
            for (int jj = 0; jj<moves2.size(); jj++) {
                ret.makeMove((HexGameMove) moves2.elementAt(jj), current);
                // The value is attached only after the final move. A game with no stones gets no
                // value.
                if (jj == moves2.size()-1) { //last move
                    if (val != GameTree.UNDEF_VAL) {
                        ret.setVal(val, current);
                    }
                }
            }

            if (!multi) break;
        } //while another game matches
        if (noInitialMatch) {
            throw new HexTextParserException("initial regex failed to match");
        }
        if (ngames == 0) { //no game of target size
            ret = null;
        }
        return ret;
    }

    /**
     * Parse a tree text file prepared for PlayByEmail and return a HexGameTree.
     * This method reads the first or all games in the text file.
     */
    static public HexGameTree pbem2Htree(String text, boolean multi, int targetBdSize) throws HexTextParserException {
        HexGameTree ret = new HexGameTree(99); //use bigger board than anyone will play
        boolean noInitialMatch = true;
        int ngames = 0;
        int startPos2 = 0;
        while (pbemGameRegex.match(text, startPos2)) {
            noInitialMatch = false;

            //store initial user names and match moves
            String vplayer = pbemGameRegex.getParen(1);
            String hplayer = pbemGameRegex.getParen(2);
            String moveBlock = pbemGameRegex.getParen(3);
            // Group 9 is the last column letter of the board header row.
            String lastColLetter = pbemGameRegex.getParen(9);
            startPos2 = pbemGameRegex.getParenEnd(0);

            //find board size and select game to keep
            int size = Character.getNumericValue(lastColLetter.charAt(0))-A_offset+1; //last column letter gives board size
            // A header ending in 'K' gives 20-10+1 = 11. A zero target locks onto the first game's
            // size.
            if (targetBdSize == 0) targetBdSize = size;
            // The size comes from the header, so the moves of skipped games are never parsed or
            // checked.
            if (size != targetBdSize) continue;
            ngames++;
            ret.setSize(size);
            GameTreeCursor current = ret.newCursor();
            if (!multi) {
                ret.player1 = vplayer;
                ret.player2 = hplayer;
                ret.gameTitle = ret.player1 + "_" + ret.player2;
            }

            //scanning for moves
            //capture group numbering increases left-to-right-by-open-paren
            int startPos = 0;
            // Only a resign sets a value. A forfeit, or running out of moves, leaves the game
            // without one.
            int val = GameTree.UNDEF_VAL;
            int iturn = 1;
            while (pbemMoveRegex.match(moveBlock, startPos)) {
                startPos = pbemMoveRegex.getParenEnd(0);
                // A group that took part but matched nothing is also treated as absent.
                String resign = (pbemMoveRegex.getParenStart(1) == -1) ?
                    null : (pbemMoveRegex.getParen(1).length() > 0) ?
                    pbemMoveRegex.getParen(1) : null;
                if (resign != null) {
                    // The player to move resigns: player 1 resigning gives -10000, player 2 gives
                    // 10000. Later entries are ignored.
                    val = (iturn == 1) ? -GameTree.WIN_VAL : GameTree.WIN_VAL;
                    ret.setVal(val, current);
                    break;
                }
                String forfeit = (pbemMoveRegex.getParenStart(2) == -1) ?
                    null : (pbemMoveRegex.getParen(2).length() > 0) ?
                    pbemMoveRegex.getParen(2) : null;
                // A forfeit ends the game without setting a value.
                if (forfeit != null) {
                    break;
                }
                String xx = (pbemMoveRegex.getParenStart(3) == -1) ? "" :
                    pbemMoveRegex.getParen(3);
                String yy = (pbemMoveRegex.getParenStart(4) == -1) ? "" :
                    pbemMoveRegex.getParen(4);
                int x0 = Character.getNumericValue(xx.charAt(0))-A_offset;
                int y0;
                try {y0 = Integer.parseInt(yy)-1;} catch (NumberFormatException e){
                    throw new HexTextParserException("NumberFormatException while parsing moves");
                }
                // Moves are bounded by the header size, not by a fixed maximum.
                if ((x0 < 0) || (y0 < 0) || (x0 >= size) || (y0 >= size)) {
                    throw new HexTextParserException("move coordinate off board ("+x0+
                        " "+y0+" "+size+")");
                }
                HexGameMove m = new HexGameMove(x0, y0, iturn);
                ret.makeMove(m, current);
                iturn = 3-iturn;
            }
            if (!multi) break;
        }
        if (noInitialMatch) {
            throw new HexTextParserException("initial regex failed to match");
        }
        if (ngames == 0) { //no game of current board size
            ret = null;
        }
        return ret;
    }

    /**
     * Parse a simple text representation of a game into a HexGameTree.
     * Moves are letter-number pairs, optionally numbered, and may include
     * swap, resign or forfeit.
     */
    static public HexGameTree simple2Htree(String text, int bdSize) throws HexTextParserException {
        // The board size is given by the caller, not derived from the moves.
        HexGameTree ret = new HexGameTree(bdSize);
        if (simpleGameRegex.match(text, 0)) {
        	String moveBlock = simpleGameRegex.getParen(2);
            GameTreeCursor current = ret.newCursor();
            int startPos = 0;
            int iturn = 1;
            boolean isSwapped = false;
            while (simpleMoveRegex.match(moveBlock, startPos)) {
                startPos = simpleMoveRegex.getParenEnd(0);
                // getParen gives null for a group that did not take part, and that null picks the
                // branch.
                String swap = simpleMoveRegex.getParen(3);
                if (swap != null) {
                	// A swap takes no turn and transposes every later coordinate. It may appear at
                	// any position.
                	isSwapped = true;
                    ret.isSwapped = true;
                	continue;
                }
                String resign = simpleMoveRegex.getParen(4);
                if (resign != null) {
                    // Resign and forfeit are recorded for the player to move and end the parsing.
                    ret.makeResignMove(iturn, current);
                    break;
                }
                String forfeit = simpleMoveRegex.getParen(5);
                if (forfeit != null) {
                    ret.makeForfeitMove(iturn, current);
                    break;
                }
                String xx = simpleMoveRegex.getParen(1);
                String yy = simpleMoveRegex.getParen(2);
                // Lowercase letters give the same index as uppercase: 'c' gives 2.
                int x0 = Character.getNumericValue(xx.charAt(0))-A_offset;
                if (x0 > 25) x0 = x0+A_offset-a_offset;
                int y0;
                try {y0 = Integer.parseInt(yy)-1;} catch (NumberFormatException e){
                    throw new HexTextParserException("NumberFormatException while parsing moves");
                }
                if ((x0 < 0) || (y0 < 0) || (x0 >= bdSize) || (y0 >= bdSize)) {
                    throw new HexTextParserException("move coordinate off board ("+x0+
                        " "+y0+" "+bdSize+")");
                }
                // Both axes share bdSize, so the bounds check also holds for the transposed pair.
                if (isSwapped) {
                	int temp = x0;
                	x0 = y0;
                	y0 = temp;
                }
                HexGameMove m = new HexGameMove(x0, y0, iturn);
                ret.makeMove(m, current);
                iturn = 3-iturn;
            }
        }
        else {
            throw new HexTextParserException("initial regex failed to match");
        }
        return ret;
    }
}
