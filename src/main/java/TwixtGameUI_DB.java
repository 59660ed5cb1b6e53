/*
 * Keeps a board model in step with a drawing canvas and with the game-tree code. It records posts
 * in a grid, links in a list and accepted moves in order, and mirrors every change onto the
 * canvas. Moves arrive through makeMove and unmakeMove, which place or remove a post and then
 * either add every legal non-crossing link of the mover's colour or apply the link lists a long
 * move carries. Mouse clicks never change the model directly; they only build a move and pass it
 * to the registered listeners. Control-clicks open a rearrange mode in which the player edits
 * links around a tentative post; finishing turns the edits into a long move, and cancelling
 * rebuilds the board by replaying the recorded moves.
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

/**
 * Serves both as the GameUI the application drives and as the canvas's mouse listener, so one
 * object receives moves from the game tree and clicks from the board.
 */
public class TwixtGameUI_DB implements GameUI, TwixtMouseListener {

	private TwixtBoardCanvas1_DB tb; // the board
	/**
	 * 0 marks an empty hole; any other value is the colour of the post there, and lm_start writes
	 * the player number from turn. Both indices run 0..bdsize-1.
	 */
	private int[][] board; // x,y
	/**
	 * TwixtLink records of every link currently drawn; each add or remove here is paired with
	 * placeLink or removeLink on the canvas. maybeAddLink scans the whole list to reject
	 * crossings.
	 */
	private Vector links = new Vector();
	/**
	 * Holds only moves accepted through makeMove, so the tentative post of rearrange mode is not
	 * in it; resetBoard relies on that, and unmakeMove always removes the last entry.
	 */
	private Vector moves = new Vector(); // vector of all moves on board
	private int bdsize; // innermost board size

	private Vector listeners = new Vector(); // GameUIListeners
	/**
	 * Always 1 or 2; each completed make or unmake flips it with 3 - turn, so 1 becomes 2 and 2
	 * becomes 1.
	 */
	private int turn;	// player to move

	private boolean flipped = false;
		// flipped - reflect board along diagonal running lower-left to
		// upper-right. When flipped is true, it is as if the players
		// switched sides, with player 1's home rows moving from upper and
		// lower to left and right. flipped has no effect on boardstate
		// storage, coordinate systems, or scoring, but only on display
		// p1Name and p2Name use it

	private Vector menus;
	// menu stuff
	private boolean gridLabels; // show?
	private boolean guideLines;
	private CheckboxMenuItem outlineMI;
	private CheckboxMenuItem gridLabelMI;
	private CheckboxMenuItem guideLineMI;

	private CheckboxMenuItem nms_t; // "text"
	private CheckboxMenuItem nms_d; // "default"
		// in nextMoveStyle, 0 = default, 1 = text
	int nextMoveStyle = TwixtBoardCanvas1_DB.NM_DEFAULT;

	// "Rearrange link mode"
	private boolean rearrangeMode = false; // rearrange links command yet?

	// variables for link crossing data(see setupLinkCrossData())
	// all start with lc
	private int[][] lclim;
	/**
	 * lclim[i] bounds the anchor offset of any link that can cross a type-i link, letting
	 * linkCross skip distant links before scanning lclist; setupLinkCrossData fills both once.
	 */
	private int[][][][] lclist;

	// variables for "rearrange links"
	// all start with lm_
	private Vector lm_addVec = new Vector();
	/**
	 * During rearrange mode these hold only net link changes: a link added and then removed again,
	 * or removed and re-added, leaves both lists, so lm_finish can copy them straight into the
	 * long move.
	 */
	private Vector lm_removeVec = new Vector();
	private boolean lm_moveOnBoard = false;
		// in this mode, user has just made a move that, after rearrangement,
		// may be made or revoked, until another link is added or subtracted


	private int lm_px, lm_py; // coordinates of new post
	/**
	 * Built by lm_finish; while lm_moveOnBoard is true it is already drawn, and makeMove compares
	 * incoming moves against it.
	 */
	TwixtGameMoveLong lm_move;
	/**
	 * Offsets by link type 0..3: a type-i link anchored at (x, y) ends at (x + ldx[i], y +
	 * ldy[i]), e.g. type 0 from (5, 5) ends at (7, 4). Every type heads toward smaller y, so each
	 * link is stored once, anchored at its end with the larger y.
	 */
	private int[] ldx = {2, 1, -1, -2};
	private int[] ldy = {-1, -2, -2, -1};
	private boolean outlines = false;
	
	GameTreeApp mainApp;

	/**
	 * Creates the canvas and an empty bsize by bsize grid with player 1 to move; registering as
	 * mouse listener routes canvas clicks into twixtMousePressed.
	 */
	public TwixtGameUI_DB(int bsize, Component ack, GameTreeApp ma) {

		this.mainApp = ma;
		
		tb = new TwixtBoardCanvas1_DB(bsize, ack);
		tb.addTwixtMouseListener(this);

		board = new int[bsize][bsize];
		bdsize = bsize;
		turn = 1;

		gridLabels = false;
		guideLines = true;

		// The crossing tables must exist before any move, since every automatic link insertion
		// consults them.
		setupLinkCrossData();

		makeMenus();
		// Must follow makeMenus: the setters it calls also tick the checkbox items, which are
		// created there.
		readPrefs();
	}

	private void readPrefs() {
		Object p;
		boolean x;
		int i;
		Color cc[];
		
		// Each preference is applied only if present; the casts expect the Boolean, Integer and
		// Color[] values that "Make Current Board Default" stores under these keys.
		p = mainApp.getPref("DB_gridLabels");
		if (p != null) {
			x = ((Boolean)p).booleanValue();
			setGridLabels(x);
		}

		p = mainApp.getPref("DB_guideLines");
		if (p != null) {
			x = ((Boolean)p).booleanValue();
			setGuideLines(x);
		}

		p = mainApp.getPref("DB_nextMoveStyle");
		if (p != null) {
			i = ((Integer)p).intValue();
			setNextMoveStyle(i);
		}

		p = mainApp.getPref("DB_boardColors");
		if (p != null) {
			cc = (Color[])p;
			setColors(cc);
		}

	}

	private void makeMenus() {

		menus = new Vector();

		Menu boardMenu = new Menu("Board");
		menus.addElement(boardMenu);

		// board orientation
		MenuItem mrb = new MenuItem("Rotate Board 180");
		boardMenu.add(mrb);
		mrb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tb.rotateBoard180();
				tb.repaint();
			}
		});
		MenuItem mrb2 = new MenuItem("Rotate Board 90");
		boardMenu.add(mrb2);
		mrb2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tb.rotateBoard90();
				tb.repaint();

				// A quarter turn or a flip swaps which axis each player's edges lie on, so the
				// names from p1Name and p2Name change and listeners are told; the 180-degree
				// rotation leaves the names alone.
				flipped = !flipped;
				TwixtGameUI_DB.this.handleNameChange();
			}
		});
		MenuItem mfb = new MenuItem("Flip Board");
		boardMenu.add(mfb);
		mfb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tb.flipBoard();
				tb.repaint();

				flipped = !flipped;
				TwixtGameUI_DB.this.handleNameChange();
			}
		});

		boardMenu.addSeparator();

		MenuItem mrl = new MenuItem("Rotate Grid Labels 180");
		boardMenu.add(mrl);
		mrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tb.rotateGridLabels180();
				tb.repaint();
			}
		});
		MenuItem mrl2 = new MenuItem("Rotate Grid Labels 90");
		boardMenu.add(mrl2);
		mrl2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tb.rotateGridLabels90();
				tb.repaint();
			}
		});
		MenuItem mfl = new MenuItem("Flip Grid Labels");
		boardMenu.add(mfl);
		mfl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tb.flipGridLabels();
				tb.repaint();
			}
		});

		boardMenu.addSeparator();

		// grid labels
		gridLabelMI = new CheckboxMenuItem("Show Grid Labels", gridLabels);
		boardMenu.add(gridLabelMI);
		gridLabelMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					setGridLabels(true);
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED) {
					setGridLabels(false);
				}
				tb.repaint();
			}
		});

		// guide lines
		guideLineMI = new CheckboxMenuItem("Show Guide Lines", guideLines);
		boardMenu.add(guideLineMI);
		guideLineMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					setGuideLines(true);
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED) {
					setGuideLines(false);
				}
				tb.repaint();
			}
		});

		// next move style
		Menu nmsMenu = new Menu("Next Move Style");
		// The two style items act as a radio pair: selecting one unticks the other, and
		// deselecting the ticked one re-ticks it, so a click cannot leave both unticked.
		nms_d = new CheckboxMenuItem("Default", nextMoveStyle == TwixtBoardCanvas1_DB.NM_DEFAULT);
		nmsMenu.add(nms_d);
		nms_d.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					nextMoveStyle = TwixtBoardCanvas1_DB.NM_DEFAULT;
					tb.setNextMoveStyle(nextMoveStyle);

					nms_t.setState(false);
				}
				else {
					// reselect - style can't be deselected
					nms_d.setState(true);
				}
			}
		});
		nms_t = new CheckboxMenuItem("Text", nextMoveStyle == TwixtBoardCanvas1_DB.NM_TEXT);
		nmsMenu.add(nms_t);
		nms_t.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					nextMoveStyle = TwixtBoardCanvas1_DB.NM_TEXT;
					tb.setNextMoveStyle(nextMoveStyle);

					nms_d.setState(false);
				}
				else {
					// reselect - style can't be deselected
					nms_t.setState(true);
				}
			}
		});
		boardMenu.add(nmsMenu);

		// Outline
		outlineMI = new CheckboxMenuItem("Outline Player 1", outlines);
		boardMenu.add(outlineMI);
		outlineMI.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					setOutlines(true);
					
					tb.updatePostOutlines(true);
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED) {
					setOutlines(false);
					
					tb.updatePostOutlines(false);
				}
				tb.repaint();
			}
		});


		boardMenu.addSeparator();

		MenuItem acmi = new MenuItem("Adjust Colors...");
		boardMenu.add(acmi);
		acmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens a colour editor over the canvas's named colours; each colour chosen there
				// is applied and repainted at once through the callback.
				new KWCCPTestFrame3(tb.colorNames(),
									tb.colorIDs(),
									tb.colors(),
									new KWCPListener2() {
										public void newColor(Color cc, int id) {
											tb.setColor(cc, id);
											tb.repaint();
										}
									},
									200, 5);
			}
		});

		MenuItem mdm = new MenuItem("Make Current Board Default");
		boardMenu.add(mdm);
		mdm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores every setting without saving, then writes the preferences once; readPrefs
				// reads back all of these keys except bdsize.
				mainApp.setPrefNoSave("bdsize", new Integer(boardSize()));
				mainApp.setPrefNoSave("DB_gridLabels", new Boolean(gridLabels()));
				mainApp.setPrefNoSave("DB_guideLines", new Boolean(guideLines()));
				mainApp.setPrefNoSave("DB_boardColors", boardColors());
				mainApp.setPrefNoSave("DB_nextMoveStyle", new Integer(getNextMoveStyle()));
				mainApp.savePrefs();
			}
		});
		boardMenu.addSeparator();

		MenuItem clmmi = new MenuItem("Cancel 'long' move");
		boardMenu.add(clmmi);
		clmmi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Discards a tentative or an unrecorded long move by replaying the recorded moves.
				lm_cancel();
			}
		});

	}

	/**
	 * Names follow flipped only, so after a quarter turn player 1 is reported as Horizontal while
	 * its number and storage stay the same.
	 */
	public String p1Name() {
		return (flipped ? "Horizontal" : "Vertical");
	}
	public String p2Name() {
		return (flipped ? "Vertical" : "Horizontal");
	}

	/**
	 * Keeps field, canvas and menu tick in step; AWT's setState on the item fires no ItemEvent, so
	 * calling this from the item's own listener does not recurse.
	 */
	public void setGridLabels(boolean x) {
		gridLabels = x;
		tb.setGridLabels(x);
		gridLabelMI.setState(x);
	}

	public void setGuideLines(boolean x) {
		guideLines = x;
		tb.setGuideLines(x);
		guideLineMI.setState(x);
	}
	
	public void setOutlines(boolean x) {
		outlines = x;
		tb.setOutlines(x);
		outlineMI.setState(x);
	}

	public int getNextMoveStyle() {return tb.getNextMoveStyle();}

	/**
	 * Any value other than NM_TEXT ticks the Default item, yet the raw value still goes to the
	 * canvas.
	 */
	public void setNextMoveStyle(int nms) {
		nextMoveStyle = nms;
		tb.setNextMoveStyle(nextMoveStyle);

		if (nextMoveStyle == TwixtBoardCanvas1_DB.NM_TEXT) {
			nms_t.setState(true);
			nms_d.setState(false);
		}
		else {
			nms_d.setState(true);
			nms_t.setState(false);
		}
	}

	public void setColors(Color[] cc) {
		tb.setColors(cc);
	}

	/**
	 * Applies one move to the grid, the link list and the canvas, then flips turn. A pending
	 * rearrangement is always discarded first by replaying the recorded moves; a long move already
	 * drawn by lm_finish is only recorded if m equals it, otherwise it is discarded the same way
	 * before m is applied.
	 */
	public void makeMove(GameMove m) {
		// ASSUMPTION: if rearrangeMode, this is a 'revoke' move
		// outside of rearrangeMode, must be pbem move if isLong

		if (m == null) return;
		int xx, yy, cc;
		TwixtGameMove tm;

		// lm_cancel ends in clearAll, which clears rearrangeMode and lm_moveOnBoard, so the
		// recursive call takes the normal path and cannot loop.
		if (rearrangeMode) {
			lm_cancel();
			makeMove(m);
			return;
		}

		if (lm_moveOnBoard) {
			// The post and links of lm_move were drawn during rearrange mode, so applying them
			// again would duplicate them; only the record and the turn change.
			if (lm_move.equals(m)) {
				moves.addElement(m);
				lm_moveOnBoard = false;

				turn = 3 - turn;
				return;
			}
			else {
				lm_cancel();
				makeMove(m);
				return;
			}
		}

		moves.addElement(m);

		tm = (TwixtGameMove)m;
		// A px() of -3 marks a move without a post: nothing is written to the grid or canvas here,
		// and only its links are processed.
		if (tm.px() != -3) {
			board[tm.px()][tm.py()] = tm.color();

			tb.placePost(tm.px(), tm.py(), tm.color());
		}

		int i;


		if (tm.isLong()) {
			// Removed links go first, so in the pbemPlusNull case maybeAddLink no longer sees them
			// as crossings.
			TwixtLink[] rlinks = tm.removedLinks();
			for (i = 0; i < rlinks.length; i++) {
				tb.removeLink(rlinks[i].lx, rlinks[i].ly, rlinks[i].ilink);

				boolean found = false;
				for (int j = 0; j < links.size(); j++) {
					if (rlinks[i].equals((TwixtLink)links.elementAt(j))) {
						links.removeElementAt(j);
						found = true;
						break;
					}
				}
				// A removed link missing from the list is only reported on the console; the canvas
				// removal has already happened.
				if (!found) {
					System.out.println("!! Error (TwixtGameUI_DB.makeMove): link not found");
				}
			}

			if (tm.pbemPlusNull()) {
				xx = tm.px();
				yy = tm.py();
				cc = tm.color();

				maybeAddLink(xx,     yy,     0, cc);
				maybeAddLink(xx,     yy,     1, cc);
				maybeAddLink(xx,     yy,     2, cc);
				maybeAddLink(xx,     yy,     3, cc);
				maybeAddLink(xx + 2, yy + 1, 3, cc);
				maybeAddLink(xx + 1, yy + 2, 2, cc);
				maybeAddLink(xx - 1, yy + 2, 1, cc);
				maybeAddLink(xx - 2, yy + 1, 0, cc);
			}
			else {
				TwixtLink[] alinks = tm.addedLinks();

				for (i = 0; i < alinks.length; i++) {
					tb.placeLink(alinks[i].lx, alinks[i].ly, alinks[i].ilink,
									 alinks[i].icolor);
					links.addElement(new TwixtLink(alinks[i]));
				}
			}
		}
		else { // !isLong
			xx = tm.px();
			yy = tm.py();
			cc = tm.color();

			// Tries all eight links the new post can join: four anchored at it and four ending at
			// it, e.g. a type-3 link anchored at (xx+2, yy+1) ends at (xx+2-2, yy+1-1) = (xx, yy).
			maybeAddLink(xx,     yy,     0, cc);
			maybeAddLink(xx,     yy,     1, cc);
			maybeAddLink(xx,     yy,     2, cc);
			maybeAddLink(xx,     yy,     3, cc);
			maybeAddLink(xx + 2, yy + 1, 3, cc);
			maybeAddLink(xx + 1, yy + 2, 2, cc);
			maybeAddLink(xx - 1, yy + 2, 1, cc);
			maybeAddLink(xx - 2, yy + 1, 0, cc);
		}

		turn = 3 - turn;
	}

	/**
	 * Adds the type-il link anchored at (x, y) only if both ends are on the board, both holes hold
	 * colour cc and no existing link of either colour crosses it; returns whether it was added.
	 * E.g. il 0 at (0, 0) would end at (2, -1), so the bounds check refuses it.
	 */
	private boolean maybeAddLink(int x, int y, int il, int cc) {
		int x2 = x + ldx[il];
		int y2 = y + ldy[il];

		if (x < 0 || y < 0 || x2 < 0 || y2 < 0 ||
			 x >= bdsize || y >= bdsize || x2 >= bdsize || y2 >= bdsize) {
			return false;
		}

		if (board[x][y] != cc || board[x2][y2] != cc) {
			return false;
		}

		for (int i = 0; i < links.size(); i++) {
			TwixtLink lll = (TwixtLink)links.elementAt(i);
			if (linkCross(x, y, il, lll.lx, lll.ly, lll.ilink)) {
				return false;
			}
		}

		tb.placeLink(x, y, il, cc);
		links.addElement(new TwixtLink(x, y, il, cc));
		return true;
	}

	/**
	 * Reports whether a type-i2 link anchored at (x2, y2) crosses a type-i1 link anchored at (x1,
	 * y1), from the anchor offset alone. E.g. type 0 at (5, 5) and type 1 at (6, 5) give dx = 1,
	 * dy = 0, inside lclim[0] = {0, 3, 0, 1} and listed in lclist[0][1], so they cross. Same-type
	 * pairs never match because lclist[i][i] is empty, so an identical link is not reported.
	 */
	private boolean linkCross(int x1, int y1, int i1, int x2, int y2, int i2) {
		int dx = x2 - x1;
		int dy = y2 - y1;

		int[] lim = lclim[i1];
		if (dx < lim[0] || dx > lim[1] || dy < lim[2] || dy > lim[3]) {
			return false;
		}

		int[][] clist = lclist[i1][i2];

		for (int i = 0; i < clist.length; i++) {
			if (dx == clist[i][0] && dy == clist[i][1]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reverses a move that must be the latest recorded, since it always drops the final entry of
	 * moves whatever m is. Links are undone in the reverse order of makeMove: added ones are taken
	 * down first, then removed ones restored.
	 */
	public void unmakeMove(GameMove m) {
		if (m == null) return;
		int xx, yy;
		TwixtGameMove tm;

		if (rearrangeMode || lm_moveOnBoard) {
			lm_cancel();
			unmakeMove(m);
			return;
		}

		moves.removeElementAt(moves.size() - 1);
		tm = (TwixtGameMove)m;
		if (tm.px() != -3) {
			board[tm.px()][tm.py()] = 0;
			// removeLastPost takes no position, so this step also relies on m being the most
			// recent move.
			tb.removeLastPost();
		}

		int x, y, i, i2;

		if (tm.isLong()) {
			if (tm.pbemPlusNull()) {
				xx = tm.px();
				yy = tm.py();

				// Walks backwards so removeElementAt cannot shift an unvisited link into the slot
				// just checked; a link goes if either end is the post, undoing the eight-way
				// linking of makeMove.
				for (i = links.size()-1; i >= 0; i--) {
					TwixtLink lll = (TwixtLink)links.elementAt(i);

					x = lll.lx;
					y = lll.ly;
					i2 = lll.ilink;

					if ((x == xx && y == yy) ||
						 (x + ldx[i2] == xx && y + ldy[i2] == yy)) {

						links.removeElementAt(i);
						tb.removeLink(x, y, i2);
					}
				}
			}
			else {
				TwixtLink[] rlinks = tm.addedLinks();

				for (i = 0; i < rlinks.length; i++) {
					tb.removeLink(rlinks[i].lx, rlinks[i].ly, rlinks[i].ilink);

					boolean found = false;
					for (int j = 0; j < links.size(); j++) {
						if (rlinks[i].equals((TwixtLink)links.elementAt(j))) {
							links.removeElementAt(j);
							found = true;
							break;
						}
					}
					if (!found) {
						System.out.println("!! Error (TwixtGameUI_DB.makeMove): link not found");
					}
				}
			}

			// Restores the links the move had taken away, after its own links are gone.
			TwixtLink[] alinks = tm.removedLinks();
			for (i = 0; i < alinks.length; i++) {
				tb.placeLink(alinks[i].lx, alinks[i].ly, alinks[i].ilink,
								 alinks[i].icolor);
				links.addElement(new TwixtLink(alinks[i]));
			}
		}
		else { // !isLong
			xx = tm.px();
			yy = tm.py();

			for (i = links.size()-1; i >= 0; i--) {
				TwixtLink lll = (TwixtLink)links.elementAt(i);

				x = lll.lx;
				y = lll.ly;
				i2 = lll.ilink;

				if ((x == xx && y == yy) ||
					 (x + ldx[i2] == xx && y + ldy[i2] == yy)) {

					links.removeElementAt(i);
					tb.removeLink(x, y, i2);
				}
			}
		}

		turn = 3 - turn;

	}

	public void makeMoves(Vector moves) {
		for (int i = 0; i < moves.size(); i++) {
			makeMove((GameMove)moves.elementAt(i));
		}
	}
	/**
	 * unmakeMove always drops the newest recorded move, so the vector given here must list moves
	 * newest first.
	 */
	public void unmakeMoves(Vector moves) {
		for (int i = 0; i < moves.size(); i++) {
			unmakeMove((GameMove)moves.elementAt(i));
		}
	}

	public void backToStart() {
		clearAll();
	}

	/**
	 * Rebuilds from an empty board by replaying the moves in order, which also ends any
	 * rearrangement.
	 */
	public void newPosition(Vector moves) {
		clearAll();
		for (int i = 0; i < moves.size(); i++) {
			makeMove((GameMove)moves.elementAt(i));
		}
	}

	/**
	 * Resets grid, links, recorded moves, turn and both rearrange flags and clears the canvas;
	 * makeMove and resetBoard rely on it leaving rearrangeMode and lm_moveOnBoard false.
	 */
	public void clearAll() {
		for (int ix = 0; ix < bdsize; ix++) {
			for (int iy = 0; iy < bdsize; iy++) {
				board[ix][iy] = 0;
			}
		}
		links.removeAllElements();
		moves.removeAllElements();

		tb.setRearrangeIndicator(false);
		tb.clearAll();

		turn = 1;

		rearrangeMode = false;
		lm_moveOnBoard = false;
	}


	public void clearAnnotations() {
		tb.clearAnnotations();
	}

	/**
	 * These show methods draw next-move markers on the canvas only and leave the model untouched.
	 */
	public void showWinNM(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeWinNext(tm.px(), tm.py(), tm.color());
	}
	public void showLoseNM(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeLoseNext(tm.px(), tm.py(), tm.color());
	}
	public void showUnknownNM(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeUnknownNext(tm.px(), tm.py(), tm.color());
	}
	public void showTieNM(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeTieNext(tm.px(), tm.py(), tm.color());
	}

	public void showFavorableNM(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeFavNext(tm.px(), tm.py(), tm.color());
	}

	public void showUnfavorableNM(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeUnfavNext(tm.px(), tm.py(), tm.color());
	}

	public void showLastMove(GameMove m) {
		TwixtGameMove tm = (TwixtGameMove)m;
		tb.placeLastMoveThing(tm.px(), tm.py());
	}

	public void setTurnIndicator(int iturn) {
		tb.setTurnIndicator(iturn);
	}

	public void setWinIndicator(int iwin) {
		tb.setWinIndicator(iwin);
	}

	public void setFavIndicator(int iwin) {
		// favorable indicators follow the two win indicators
		tb.setWinIndicator(iwin+2);
	}

	public void addGameUIListener(GameUIListener listener) {
		listeners.addElement(listener);
	}

	public void repaintBoard() {
		tb.repaint();
	}

	public Vector getMenus() {return menus;}

	public Component getComponent() {return tb;}

	/**
	 * Returns the first recorded move whose post is at (x, y), or null, as for the tentative
	 * rearrange post, which is never recorded.
	 */
	private TwixtGameMove findMoveByXY(int x, int y) {
		for (int i = 0; i < moves.size(); i++) {
			TwixtGameMove m = (TwixtGameMove)moves.elementAt(i);
			if (m.px() == x && m.py() == y) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Only announces the move; the grid and canvas change only when makeMove is later called.
	 */
	private void handleMove(TwixtGameMove m) {
		GameEvent ge = new GameEvent(this, m);
		for (int i = 0; i < listeners.size(); i++) {
			((GameUIListener)listeners.elementAt(i)).moveMade(ge);
		}
	}

	private void handleBackTo(TwixtGameMove m) {
		GameEvent ge = new GameEvent(this, m);
		for (int i = 0; i < listeners.size(); i++) {
			((GameUIListener)listeners.elementAt(i)).backToMove(ge);
		}
	}

	/**
	 * Sends the current names, so callers toggle flipped before calling it.
	 */
	private void handleNameChange() {
		PlayerNameEvent nce = new PlayerNameEvent(this,
																p1Name(),
																p2Name());
		for (int i = 0; i < listeners.size(); i++) {
			((GameUIListener)listeners.elementAt(i)).namesChanged(nce);
		}
	}

	/**
	 * Dispatches a click by mode and modifier. In rearrange mode a control-click finishes, a click
	 * on a hole holding the mover's colour adds every legal link to it, and a click on a link
	 * tries to remove it. Otherwise a control-click on a free hole starts rearranging, a
	 * shift-click on an occupied hole asks listeners to go back to that move, and a plain click on
	 * a free hole announces a short move.
	 */
	public void twixtMousePressed(TwixtMouseEvent tme) {
		int bx, by;
		TwixtGameMove tgm;

		MouseEvent e = tme.mouseEvent;

		  // "rearrange links" mode
		if (rearrangeMode) {

			if (e.isControlDown()) {
				rearrangeMode = false;
				lm_finish();
			}
			else {
				if (tme.type == TwixtMouseEvent.HOLE) {
					bx = tme.bx;
					by = tme.by;

					// Clicks off the board, or on a hole not holding the mover's colour, fall into
					// the empty branch and do nothing.
					if (bx < 0 || by < 0 || bx >= bdsize || by >= bdsize ||
						 (bx == 0 && bx == bdsize-1 && by == 0 && by == bdsize-1) ||
						 board[bx][by] != turn) {
					}
					else {
						lm_allLinksToPost(bx, by);
						tb.repaint();
					}
				}
				else if (tme.type == TwixtMouseEvent.LINK) {
					lm_maybeRemoveLink(tme.bx, tme.by, tme.ilink, turn);
					tb.repaint();
				}
			}
		}
		else { // not rearrangeMode

			// Control is tested before shift, so a click with both held starts rearranging.
			if (e.isControlDown()) {
				// prepare for "rearrange links" - select post
				if (tme.type == TwixtMouseEvent.HOLE &&
					 holeAvailable(tme.bx, tme.by, turn)) {

					lm_start(tme.bx, tme.by);
				}
			}
			else if (e.isShiftDown()) {
				// "back to"

				if (tme.type == TwixtMouseEvent.HOLE) {
					bx = tme.bx;
					by = tme.by;
					if (bx < 0 || by < 0 ||
						 bx >= bdsize || by >= bdsize ||
						 (bx == 0 && bx == bdsize-1 && by == 0 && by == bdsize-1) ||
						 board[bx][by] == 0) {
					}
					else {
						tgm = findMoveByXY(bx, by);
						if (tgm != null) {
							handleBackTo(tgm);
						}
						else {
							System.out.println("!! Error (TwixtGameUI_DB.twixtMousePressed): back-to move not found");
						}
					}
				}

			}
			else {
				// normal move
				if (tme.type == TwixtMouseEvent.HOLE) {
					bx = tme.bx;
					by = tme.by;
					if (holeAvailable(bx, by, turn)) {
						tgm = new TwixtGameMoveShort(bx, by, turn);
						handleMove(tgm);
					}
				}
			}
		}
	}

	/**
	 * Edge lines are reserved: columns 0 and bdsize-1 accept only player 2, rows 0 and bdsize-1
	 * only player 1, so a corner such as (0, 0) fails for both players. Off-board and occupied
	 * holes are refused too.
	 */
	private boolean holeAvailable(int bx, int by, int player) {
		// left/right edges only for player 2, top/bottom edges only for player 1
		if (bx < 0 || by < 0 || bx >= bdsize || by >= bdsize ||
			 (bx == 0 && bx == bdsize-1 && by == 0 && by == bdsize-1) ||
			 (bx == 0 || bx == bdsize-1) && player != 2 ||
			 (by == 0 || by == bdsize-1) && player != 1) {
			return false;
		}
		else if (board[bx][by] != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Puts the tentative post on the grid and canvas without recording a move or adding links, so
	 * links appear only as the player clicks; lm_px and lm_py keep its position for the long move.
	 */
	private void lm_start(int bx, int by) {
		rearrangeMode = true;

		lm_px = bx;
		lm_py = by;
		board[bx][by] = turn;

		lm_removeVec.removeAllElements();
		lm_addVec.removeAllElements();
		tb.setRearrangeIndicator(true);

		tb.placePost(bx, by, turn);
		tb.placeLastMoveThing(bx, by); // "last move" marker

		tb.repaint();
	}

	/**
	 * A link added in this session is simply taken back and appears in neither list; a link that
	 * existed before is removed and remembered in lm_removeVec. If no equal link is in links,
	 * nothing changes.
	 */
	private void lm_maybeRemoveLink(int px, int py, int ii, int cc) {
		TwixtLink lll = new TwixtLink(px, py, ii, cc);

		if (lm_addVec.removeElement(lll)) {
			// do this so don't have to do the double check later

			links.removeElement(lll);
			tb.removeLink(px, py, ii);
		}
		else if (links.removeElement(lll)) {
			lm_removeVec.addElement(lll);
			tb.removeLink(px, py, ii);
		}
	}

	/**
	 * Same eight candidate links as makeMove, each passed through the rearrange bookkeeping.
	 */
	private void lm_allLinksToPost(int bx, int by) {
		lm_maybeAddLink(bx,     by,     0, turn);
		lm_maybeAddLink(bx,     by,     1, turn);
		lm_maybeAddLink(bx,     by,     2, turn);
		lm_maybeAddLink(bx,     by,     3, turn);
		lm_maybeAddLink(bx + 2, by + 1, 3, turn);
		lm_maybeAddLink(bx + 1, by + 2, 2, turn);
		lm_maybeAddLink(bx - 1, by + 2, 1, turn);
		lm_maybeAddLink(bx - 2, by + 1, 0, turn);
	}

	/**
	 * The contains test matters because maybeAddLink does not refuse an identical link, as
	 * linkCross reports no crossing at offset (0, 0). Re-adding a link removed earlier cancels the
	 * removal instead of counting as an addition.
	 */
	private void lm_maybeAddLink(int px, int py, int ii, int cc) {
		TwixtLink lll = new TwixtLink(px, py, ii, cc);

		if (!links.contains(lll) && maybeAddLink(px, py, ii, cc)) {
			// cheesy - double check.

			if (lm_removeVec.contains(lll)) {
				lm_removeVec.removeElement(lll);
			}
			else {
				lm_addVec.addElement(lll);
			}
		}
	}

	/**
	 * Packs the net changes into a long move for the tentative post and announces it.
	 * rearrangeMode is cleared and lm_moveOnBoard set before handleMove, so if a listener passes
	 * the same move to makeMove it is only recorded, while a different move discards the drawing
	 * first.
	 */
	private void lm_finish() {
		rearrangeMode = false;
		tb.setRearrangeIndicator(false);
		lm_moveOnBoard = true;

		TwixtLink al[], rl[];
		int i;

		al = new TwixtLink[lm_addVec.size()];
		for (i = 0; i < al.length; i++) {
			al[i] = (TwixtLink)lm_addVec.elementAt(i);
		}
		rl = new TwixtLink[lm_removeVec.size()];
		for (i = 0; i < rl.length; i++) {
			rl[i] = (TwixtLink)lm_removeVec.elementAt(i);
		}
		lm_move = new TwixtGameMoveLong(lm_px, lm_py, turn, false, rl, al);

		handleMove(lm_move);
	}

	private void lm_cancel() {
		tb.setRearrangeIndicator(false);

		resetBoard();
	}

	// used by lm_cancel - makes/unmakes all moves
	private void resetBoard() {
		// moves is copied first because clearAll empties it; replaying the copy rebuilds the board
		// without the tentative post and link edits, which were never recorded.
		Vector m2 = (Vector)moves.clone();

		tb.setRearrangeIndicator(false);

		clearAll();
		for (int i = 0; i < m2.size(); i++) {
			makeMove((GameMove)m2.elementAt(i));
		}
		tb.repaint();
	}


	// next four used by "save as default"
	public int boardSize() {return bdsize;}
	public boolean gridLabels() {return gridLabels;}
	public boolean guideLines() {return guideLines;}
	public Color[] boardColors() {return tb.boardColors();}


	private void setupLinkCrossData() {
		// lclim[i1] = {min dx, max dx, min dy, max dy} of links that may cross link type i1
		// lclist[i1][i2] = offsets (dx, dy) at which a link of type i2 crosses one of type i1

		lclim = new int[4][];
		// Each lclim row is exactly the bounding box of the offsets in lclist[i][*]; e.g. row 0's
		// dx 0..3 and dy 0..1 cover {3, 0} from lclist[0][3] and {0, 1} from lclist[0][1].
		lclim[0] = new int[] {0, 3, 0, 1};
		lclim[1] = new int[] {-1, 2, -1, 1};
		lclim[2] = new int[] {-2, 1, -1, 1};
		lclim[3] = new int[] {-3, 0, 0, 1};

		lclist = new int[4][][][];
		lclist[0] = new int[4][][];
		lclist[1] = new int[4][][];
		lclist[2] = new int[4][][];
		lclist[3] = new int[4][][];

		// The tables mirror each other: lclist[j][i] holds the negated offsets of lclist[i][j],
		// since swapping the two links negates dx and dy; e.g. {1, 0} in lclist[0][1] pairs with
		// {-1, 0} in lclist[1][0].
		lclist[0][0] = new int[0][];
		lclist[0][1] = new int[][] {{1, 0}, {0, 1}};
		lclist[0][2] = new int[][] {{2, 0}, {2, 1}, {1, 0}, {1, 1}};
		lclist[0][3] = new int[][] {{3, 0}, {2, 0}, {1, 0}};
		lclist[1][0] = new int[][] {{-1, 0}, {0, -1}};
		lclist[1][1] = new int[0][];
		lclist[1][2] = new int[][] {{1, -1}, {1, 0}, {1, 1}};
		lclist[1][3] = new int[][] {{1, -1}, {1, 0}, {2, -1}, {2, 0}};
		lclist[2][0] = new int[][] {{-1, 0}, {-2, 0}, {-1, -1}, {-2, -1}};
		lclist[2][1] = new int[][] {{-1, -1}, {-1, 0}, {-1, 1}};
		lclist[2][2] = new int[0][];
		lclist[2][3] = new int[][] {{1, 0}, {0, -1}};
		lclist[3][0] = new int[][] {{-3, 0}, {-2, 0}, {-1, 0}};
		lclist[3][1] = new int[][] {{-2, 0}, {-2, 1}, {-1, 0}, {-1, 1}};
		lclist[3][2] = new int[][] {{-1, 0}, {0, 1}};
		lclist[3][3] = new int[0][];
	}
}
