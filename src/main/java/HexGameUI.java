/*
 * Connects a Hex board canvas to a game tree through the GameUI interface, keeping its own copy of
 * cell colors and the side to move. Move calls such as makeMove, unmakeMove and newPosition update
 * that copy and forward placements to the canvas, while the show methods only draw annotations.
 * Mouse presses on the canvas arrive through hexMousePressed and become GameEvent notifications to
 * the registered listeners. The UI does not place stones on its own: a listener must call makeMove
 * back for a click to show. The Board menu built at construction changes only how the canvas
 * draws.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

// place a HexBoardCanvas into a GameTree

public class HexGameUI implements GameUI, HexMouseListener
{

    private HexBoardCanvas3 hb;
    /**
     * Cell colors indexed [x][y]; 0 means empty, any other value is the color of the move placed
     * there, and hexMousePressed reads it to decide whether a click is legal.
     */
    private int board[][];
    private int bdsize;
    /**
     * GameUIListener objects, notified in the order they were added.
     */
    private Vector listeners;
    /**
     * Color of the side to move, 1 or 2; it starts at 1 and every made or unmade move switches it.
     */
    private int turn;

    /**
     * Toggled by Flip Board so that p1Name and p2Name swap the two direction names.
     */
    private boolean flipped;
    private Vector menus;
    private boolean moveNumbers;
    private boolean gridLabels;
    private CheckboxMenuItem gridLabelMI;
    private CheckboxMenuItem moveNumberMI;
    private CheckboxMenuItem nonFunkyHexMI;

    // bsize = number of cells along each side of the board.
    public HexGameUI(int bsize, Component ack)
    {
        // The canvas reports presses back to this object, so hexMousePressed is its only input
        // path.
        hb = new HexBoardCanvas3(bsize, ack);
        hb.addHexMouseListener(this);
        board = new int[bsize][bsize];
        bdsize = bsize;
        listeners = new Vector();
        turn = 1; 

        flipped = false;
        moveNumbers = false;
        gridLabels = false;
        makeMenus();
    }

    /**
     * Each menu action works only on the canvas and then repaints it; only Flip Board also changes
     * state here and tells listeners.
     */
    private void makeMenus()
    {
        menus = new Vector();

        Menu boardMenu = new Menu("Board");
        menus.addElement(boardMenu);
        MenuItem mrb = new MenuItem("Rotate Board");
        boardMenu.add(mrb);
        mrb.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    hb.rotateBoard(); hb.repaint();
                }
            });

        MenuItem mfb = new MenuItem("Flip Board");
        boardMenu.add(mfb);
        mfb.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    hb.flipBoard(); hb.repaint();
                    // Flipping swaps which player plays which direction, so the names are re-sent
                    // to listeners right after the toggle.
                    flipped = !flipped;

                    handleNameChange();
                }
            });

        boardMenu.addSeparator();

        MenuItem mrl = new MenuItem("Rotate Grid Labels");
        boardMenu.add(mrl);
        mrl.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    hb.rotateGridLabels(); hb.repaint();
                }
            });

        MenuItem mfl = new MenuItem("Flip Grid Labels");
        boardMenu.add(mfl);
        mfl.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    hb.flipGridLabels(); hb.repaint();
                }
            });

        boardMenu.addSeparator();

        gridLabelMI = new CheckboxMenuItem("Show Grid Labels", false);
        boardMenu.add(gridLabelMI);
        gridLabelMI.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Both checkbox handlers go through the public setters so the field, the
                    // canvas and the check mark stay in step with calls made from code.
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        setGridLabels(true);
                    else if (e.getStateChange() == ItemEvent.DESELECTED)
                        setGridLabels(false);
                    hb.repaint();
                }
            });

        moveNumberMI = new CheckboxMenuItem("Show Move Numbers", false);
        boardMenu.add(moveNumberMI);
        moveNumberMI.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        setMoveNumbers(true);
                    else if (e.getStateChange() == ItemEvent.DESELECTED)
                        setMoveNumbers(false);
                    hb.repaint();
                }
            });

        nonFunkyHexMI = new CheckboxMenuItem("Non-funky Hexes", false);
        boardMenu.add(nonFunkyHexMI);
        nonFunkyHexMI.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    if (e.getStateChange() == ItemEvent.SELECTED)
                        setNonFunkyHexes(true);
                    else if (e.getStateChange() == ItemEvent.DESELECTED)
                        setNonFunkyHexes(false);
                    hb.repaint();
                }
            });


        boardMenu.addSeparator();

        MenuItem acmi = new MenuItem("Adjust Colors...");
        boardMenu.add(acmi);
        acmi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The callback applies each color chosen in the dialog to the canvas by its id
                    // and repaints.
                    new KWCCPTestFrame3(hb.colorNames(), hb.colorIDs(), hb.colors(), 
                                        new KWCPListener2() {
                    public void newColor(Color cc, int id) {
                        hb.setColor(cc, id);
                        hb.repaint();
                    }
                    }, 200, 5);
                }
            });

    }

    /**
     * Unflipped, player 1 is Vertical and player 2 Horizontal; a single flip reverses both.
     */
    public String p1Name() { return flipped ? "Horizontal" : "Vertical"; }
    public String p2Name() { return flipped ? "Vertical" : "Horizontal"; }
    public void setMoveNumbers(boolean x)
    {
        moveNumbers = x;
        hb.setMoveNumbers(x);
        moveNumberMI.setState(x);
    }

    public void setGridLabels(boolean x)
    {
        gridLabels = x;
        hb.setGridLabels(x);
        gridLabelMI.setState(x);
    }
    /**
     * Unlike the other two setters, no field is kept here; nonFunkyHexes reads the setting back
     * from the canvas.
     */
    public void setNonFunkyHexes(boolean x)
    {
        hb.setNonFunkyHexes(x);
        nonFunkyHexMI.setState(x);
    }

    public void setColors(Color cc[]) { hb.setColors(cc); }

    /**
     * A null move is ignored; any other move must be a HexGameMove or the cast throws. The cell is
     * not checked for being empty.
     */
    public void makeMove(GameMove m)
    {
        if (m == null)
            return;
        HexGameMove hm = (HexGameMove) m;
        board[hm.x][hm.y] = hm.color;
        hb.placePiece(hm.x, hm.y, hm.color);
        // 3 - turn alternates between the two colors: 1 becomes 2 and 2 becomes 1.
        turn = 3 - turn;
    }

    public void unmakeMove(GameMove m)
    {
        if (m == null)
            return;
        HexGameMove hm = (HexGameMove) m;
        // Only the stored cell is cleared by coordinates; the canvas call names no cell, so which
        // stone leaves the display is decided by the canvas.
        board[hm.x][hm.y] = 0;
        hb.removeLastPiece();
        turn = 3 - turn;
    }

    /**
     * Moves are applied in vector order, each one switching the turn.
     */
    public void makeMoves(Vector moves)
    {
        for (int i = 0; i < moves.size(); i++)
            makeMove((GameMove)moves.elementAt(i));
    }

    public void unmakeMoves(Vector moves)
    {
        for (int i = 0; i < moves.size(); i++)
            unmakeMove((GameMove)moves.elementAt(i));
    }

    public void backToStart()
    {
        clearAll();
    }

    /**
     * The board is emptied and turn reset to 1 before replaying, so a list of three moves ends
     * with turn 2.
     */
    public void newPosition(Vector moves)
    {
        clearAll();
        for (int i = 0; i < moves.size(); i++)
            makeMove((GameMove)moves.elementAt(i));
    }

    /**
     * Resets the local cells, the canvas and the turn together so the three never disagree after a
     * restart.
     */
    public void clearAll()
    {
        for (int ix = 0; ix < bdsize; ix++)
            for (int iy = 0; iy < bdsize; iy++)
                board[ix][iy] = 0;
        hb.clearAll();
        turn = 1;
    }

    public void clearAnnotations()
    {
        hb.clearAnnotations();
    }

    public void showWinNM(GameMove m)
    {
        HexGameMove hm = (HexGameMove) m;
        hb.placeWinNext(hm.x, hm.y, hm.color);
    }

    public void showLoseNM(GameMove m)
    {
        HexGameMove hm = (HexGameMove) m;
        hb.placeLoseNext(hm.x, hm.y, hm.color);
    }

    public void showUnknownNM(GameMove m)
    {
        HexGameMove hm = (HexGameMove) m;
        hb.placeUnknownNext(hm.x, hm.y, hm.color);
    }

    public void showTieNM(GameMove m)
    {
        // ties are not shown on the board.
    }

    public void showFavorableNM(GameMove m)
    {
        HexGameMove hm = (HexGameMove) m;
        hb.placeFavNext(hm.x, hm.y, hm.color);
    }

    public void showUnfavorableNM(GameMove m)
    {
        HexGameMove hm = (HexGameMove) m;
        hb.placeUnfavNext(hm.x, hm.y, hm.color);
    }

    public void showLastMove(GameMove m)
    {
        HexGameMove hm = (HexGameMove) m;
        hb.placeLastMoveThing(hm.x, hm.y);
    }

    // set turn indicator for GUI display
    public void setTurnIndicator(int iturn)
    {
        hb.setTurnIndicator(iturn);
    }

    // set win indicator for GUI display
    public void setWinIndicator(int iwin)
    {
        hb.setWinIndicator(iwin);
    }

    // set favorable indicator for GUI display
    public void setFavIndicator(int iwin)
    {
        // The favorable value is shifted by two onto the win indicator, so iwin 1 is sent as 3.
        hb.setWinIndicator(iwin + 2);
    }

    public void addGameUIListener(GameUIListener ll)
    {
        listeners.addElement(ll);
    }

    public void repaintBoard()
    {
        hb.repaint();
    }

    public Vector getMenus()
    {
        return menus;
    }


    public Component getComponent()
    {
        return hb;
    }

    /**
     * Only listeners are told; the board changes when a listener answers with makeMove.
     */
    private void handleMove(HexGameMove m)
    {
        GameEvent ge = new GameEvent(this, m);
        for (int i = 0; i < listeners.size(); i++)
            ((GameUIListener)listeners.elementAt(i)).moveMade(ge);
    }

    /**
     * Carries an existing stone so listeners can return to the position where that move was
     * played.
     */
    private void handleBackTo(HexGameMove m)
    {
        GameEvent ge = new GameEvent(this, m);
        for (int i = 0; i < listeners.size(); i++)
            ((GameUIListener)listeners.elementAt(i)).backToMove(ge);
    }

    private void handleNameChange()
    {
        PlayerNameEvent nce = new PlayerNameEvent(this, p1Name(), p2Name());
        for (int i = 0; i < listeners.size(); i++)
            ((GameUIListener)listeners.elementAt(i)).namesChanged(nce);
    }


    /**
     * Popup and control clicks do nothing, a shift-click asks to go back to a stone, and a plain
     * click proposes a move.
     */
    public void hexMousePressed(HexMouseEvent hme)
    {
        int hx = hme.hx;
        int hy = hme.hy;
        MouseEvent e = hme.mouseEvent;
        if (e.isPopupTrigger() || e.isControlDown())
            {
                // popup and control clicks are ignored
            }
	else if (e.isShiftDown())
	    {
		// Both branches reject cells outside 0..bdsize-1 before indexing board; a shift-click on
		// an empty cell does nothing.
		if (hx >= 0 && hy >= 0 &&
		    hx < bdsize && hy < bdsize &&
		    board[hx][hy] != 0)
		    {
			// The move is rebuilt from the stored color, so it names the player who actually
			// played there.
			HexGameMove hgm = new HexGameMove(hx, hy, board[hx][hy]);
			handleBackTo(hgm);
		    }
	    }
        else
            {
                if (hx >= 0 && hy >= 0 &&
                    hx < bdsize && hy < bdsize &&
                    board[hx][hy] == 0)
                    {
                        // The proposed move takes the color of the side to move; for example,
                        // after one made move turn is 2.
                        HexGameMove hgm = new HexGameMove(hx, hy, turn);
                        handleMove(hgm);
                    }
            }           
    }

    public int boardSize() { return bdsize; }

    public boolean moveNumbers() { return moveNumbers; }
    public boolean gridLabels() { return gridLabels; }
    public boolean nonFunkyHexes() { return hb.nonFunkyHexes();}
    public Color[] boardColors() { return hb.boardColors();}
}
