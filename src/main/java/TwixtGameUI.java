/*
 * Keeps a model of a Twixt position in step with a TwixtBoardCanvas1: a grid of post owners, a
 * list of links and the list of applied moves. It also turns clicks on that canvas into moves sent
 * to registered GameUIListeners. makeMove and unmakeMove place or clear a post, then either add
 * every legal link touching it through maybeAddLink or apply a long move's explicit removed and
 * added links. maybeAddLink rejects links that leave the board, join unlike posts or cross an
 * existing link, using the linkCross tables. A control-click starts a long move that is drawn on
 * the board before it is sent, and makeMove only records it when the same move comes back. Any
 * other incoming move, undo or cancel first rebuilds the board by clearing it and replaying the
 * recorded moves.
 */
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * User interface for a Twixt board.
 * <p>
 * Keeps the posts, links and played moves, turns mouse clicks into moves
 * for the registered listeners, and supports 'long' moves in which the
 * player rearranges links before finishing the move.
 * <p>
 * Board cells hold 0 (empty), 1 (player 1) or 2 (player 2).  Links are
 * stored by their start post and a direction index {0,1,2,3}; the end post
 * is the start post plus (ldx[dir], ldy[dir]).  Whether two links cross is
 * looked up in the tables built by setupLinkCrossData().
 */

public class TwixtGameUI implements GameUI, TwixtMouseListener {

    /**
     * Canvas that draws the board; each change to board and links is mirrored onto it by a
     * matching placePost, placeLink or removeLink call.
     */
    TwixtBoardCanvas1 tb;
    /**
     * Post owner per hole, indexed [x][y]. A hole is set when a post is placed, including the
     * pending long-move post, and reset to 0 on undo or clearAll.
     */
    private int[][] board;
    /**
     * TwixtLink objects now on the board, of both colours; maybeAddLink tests every new link
     * against each of them for crossings.
     */
    private Vector links = new Vector();
    /**
     * Moves applied so far, oldest first. unmakeMove drops the last entry, and resetBoard replays
     * the whole list to rebuild the board.
     */
    private Vector moves = new Vector();  // type: GameMove
    private int bdsize;
    private Vector listeners = new Vector();  // type: GameUIListener
    /**
     * Changed with 3 - turn after each applied or undone move, so 1 becomes 2 and 2 becomes 1.
     */
    private int turn;  // 1 vs 2

    /**
     * Toggled by Rotate Board 90 and Flip Board; when true, the names returned by p1Name and
     * p2Name are swapped.
     */
    private boolean flipped = false;

    // menu stuff
    private Vector menus;
    private boolean gridLabels, guideLines;
    private CheckboxMenuItem gridLabelMI, guideLineMI;
    private CheckboxMenuItem nms_t, nms_d;  // style 1 vs 0
    /**
     * Gives the initial check state of the two style menu items and follows each style later
     * handed to the canvas.
     */
    int nextMoveStyle = TwixtBoardCanvas1.NM_DEFAULT;

    GameTreeApp mainApp;

    // "long move" variables, BEGIN
    private boolean rearrangeMode = false;
    /**
     * Hole of the post placed when the current long move started.
     */
    private int lm_px, lm_py;
    /**
     * Links the player added during the current long move; removing one of them again simply drops
     * it from here.
     */
    private Vector lm_addVec = new Vector();  // Elements: TwixtLink
    /**
     * Existing links taken off during the long move; re-adding such a link takes it out of this
     * list rather than recording an add.
     */
    private Vector lm_removeVec = new Vector();  // TwixtLink, only for existing links
    /**
     * Move last built by lm_finish and sent to listeners; makeMove compares it with the next
     * incoming move.
     */
    TwixtGameMoveLong lm_move;
    /**
     * True after lm_finish while the long move is drawn on the board but not yet recorded in
     * moves.
     */
    private boolean lm_moveOnBoard = false;
    // "long move" variables, END

    static class AppearanceFrame extends Frame {
        private static final long serialVersionUID = 1L;
        final TwixtGameUI gameUI;

        /**
         * Window with a colour chooser and a hole-size slider (0.0 to 0.4, starting at the
         * canvas's current size); each change is applied to the game UI's canvas and repainted at
         * once.
         */
        public AppearanceFrame(TwixtGameUI ui) {
            gameUI = ui;
            setTitle("Board Appearance");
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we){
                    // Closing only disposes this window; the board and its settings keep whatever
                    // was chosen.
                    dispose();
                }
            });
            setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            // Every child goes in column 0, stretched horizontally, so the two panels stack
            // vertically at full width.
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1.0;
            gbc.insets = new Insets(3,3,3,3);
            setBackground(new Color(30, 140, 250));
            KWMultiColorChooserPanel cp =
                new KWMultiColorChooserPanel(ui.tb.colorNames(), ui.tb.colorIDs(), ui.tb.colors(),
                                           new KWCPListener2() {
                                             public void newColor(java.awt.Color cc, int id) {
                                               gameUI.tb.setColor(cc, id);
                                               gameUI.tb.repaint();
                                             }});
            cp.setBackground(new Color(250, 250, 250));
            add(cp, gbc);
            KWDoubleListener hl = new KWDoubleListener() {
                    public void newDouble(double d) {
                        gameUI.tb.setHoleSize(d);
                        gameUI.tb.repaint();
                    }};
            KWDoubleSliderPanel hsp = new KWDoubleSliderPanel(hl, 0.0, 0.4, ui.tb.getHoleSize(), "Hole size:", 40);
            hsp.setBackground(new Color(250, 250, 250));
            add(hsp, gbc);
            // Sizes the frame to its panels; the caller positions and shows it.
            pack();
        }
    }

    /**
     * Order matters: the link-crossing tables must exist before any move is applied. makeMenus
     * must also run before readPrefs, because the setters readPrefs calls update the checkbox menu
     * items that makeMenus creates.
     */
    public TwixtGameUI(int bsize, Component ack, GameTreeApp app) {
        mainApp = app;
        tb = new TwixtBoardCanvas1(bsize, ack);
        tb.addTwixtMouseListener(this);
        // Board starts all 0 (empty), indexed [x][y] with 0 <= x, y < bsize.
        board = new int[bsize][bsize];
        bdsize = bsize;
        turn = 1;
        gridLabels = false;
        guideLines = true;
        setupLinkCrossData();
        makeMenus();
        readPrefs();
    }

    /**
     * Each preference is applied only when present. The stored values are cast to Boolean, Integer
     * and Color[], so a preference of another type throws ClassCastException.
     */
    private void readPrefs() {
      // grid labels
      Object gridLabObj = mainApp.getPref("gridLabels");
      if (gridLabObj != null) {
        boolean gridLabelsPref = ((Boolean)gridLabObj).booleanValue();
        setGridLabels(gridLabelsPref);
      }

      // guide line
      Object guideLineObj = mainApp.getPref("guideLines");
      if (guideLineObj != null) {
        boolean guideLinesPref = ((Boolean)guideLineObj).booleanValue();
        setGuideLines(guideLinesPref);
      }

      // next move style
      Object nmsObj = mainApp.getPref("nextMoveStyle");
      if (nmsObj != null) {
        int style = ((Integer)nmsObj).intValue();
        setNextMoveStyle(style);
      }

      // colors
      Object colorsObj = mainApp.getPref("boardColors");
      if (colorsObj != null) {
        setColors((Color[])colorsObj);
      }
    }

    /**
     * Builds the single Board menu that getMenus returns; each action changes the canvas and
     * repaints it.
     */
    private void makeMenus() {
        menus = new Vector();

        Menu boardMenu = new Menu("Board");
        menus.addElement(boardMenu);

        MenuItem mrb = new MenuItem("Rotate Board 180");
        boardMenu.add(mrb);
        mrb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tb.rotateBoard180();
                tb.repaint();
            }});

        MenuItem mrb2 = new MenuItem("Rotate Board 90");
        boardMenu.add(mrb2);
        mrb2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tb.rotateBoard90();
                tb.repaint();
                // A 90 degree turn swaps which sides each player connects, so the names are
                // swapped and listeners are told. The 180 degree turn leaves them unchanged.
                flipped = !flipped;
                handleNameChange();
            }});

        MenuItem mfb = new MenuItem("Flip Board");
        boardMenu.add(mfb);
        mfb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tb.flipBoard();
                tb.repaint();
                // A flip also swaps the sides, as with the 90 degree turn.
                flipped = !flipped;
                handleNameChange();
            }});

        boardMenu.addSeparator();

        MenuItem mrl = new MenuItem("Rotate Grid Labels 180");
        boardMenu.add(mrl);
        mrl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tb.rotateGridLabels180();
                tb.repaint();
            }});

        MenuItem mrl2 = new MenuItem("Rotate Grid Labels 90");
        boardMenu.add(mrl2);
        mrl2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tb.rotateGridLabels90();
                tb.repaint();
            }});

        MenuItem mfl = new MenuItem("Flip Grid Labels");
        boardMenu.add(mfl);
        mfl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                tb.flipGridLabels();
                tb.repaint();
            }});

        boardMenu.addSeparator();

        gridLabelMI = new CheckboxMenuItem("Show Grid Labels", gridLabels);
        boardMenu.add(gridLabelMI);
        gridLabelMI.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Goes through setGridLabels so the field, canvas and checkbox stay in agreement.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setGridLabels(true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setGridLabels(false);
                }
                tb.repaint();
            }});

        guideLineMI = new CheckboxMenuItem("Show Guide Lines", guideLines);
        boardMenu.add(guideLineMI);
        guideLineMI.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setGuideLines(true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    setGuideLines(false);
                }
                tb.repaint();
            }});

        Menu nmsMenu = new Menu("Next Move Style");

        // The two style items act as a radio pair. Selecting one unchecks the other, and
        // unchecking the selected one re-checks it, so one style always shows as chosen.
        nms_d = new CheckboxMenuItem("Default", nextMoveStyle == TwixtBoardCanvas1.NM_DEFAULT);
        nmsMenu.add(nms_d);
        nms_d.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    nextMoveStyle = TwixtBoardCanvas1.NM_DEFAULT;
                    tb.setNextMoveStyle(nextMoveStyle);
                    nms_t.setState(false);
                } else {
                    nms_d.setState(true);
                }
            }});

        nms_t = new CheckboxMenuItem("Text", nextMoveStyle == TwixtBoardCanvas1.NM_TEXT);
        nmsMenu.add(nms_t);
        nms_t.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    nextMoveStyle = TwixtBoardCanvas1.NM_TEXT;
                    tb.setNextMoveStyle(nextMoveStyle);
                    nms_d.setState(false);
                } else {
                    nms_t.setState(true);
                }
            }});

        boardMenu.add(nmsMenu);

        boardMenu.addSeparator();

        MenuItem acmi = new MenuItem("Adjust Colors...");
        boardMenu.add(acmi);
        acmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // Opens a colour-adjusting window whose choices are applied to the canvas as they
              // are made.
              new KWCCPTestFrame3(tb.colorNames(), tb.colorIDs(), tb.colors(),
                                  new KWCPListener2() {
                                    public void newColor(java.awt.Color cc, int id) {
                                      tb.setColor(cc, id);
                                      tb.repaint();
                                    }},200,5);
            }});

        MenuItem bpmi = new MenuItem("Board Appearance...");
        boardMenu.add(bpmi);
        bpmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final AppearanceFrame frame = new AppearanceFrame(TwixtGameUI.this);
                frame.setLocation(230, 30);
                frame.setVisible(true);
            }});

        MenuItem mdm = new MenuItem("Make Current Board Default");
        boardMenu.add(mdm);
        mdm.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stores the board size and current appearance settings without saving each one,
                // then saves all preferences once.
                mainApp.setPrefNoSave("bdsize", new Integer(boardSize()));
                mainApp.setPrefNoSave("gridLabels", new Boolean(gridLabels()));
                mainApp.setPrefNoSave("guideLines", new Boolean(guideLines()));
                mainApp.setPrefNoSave("boardColors", boardColors());
                mainApp.setPrefNoSave("nextMoveStyle", new Integer(getNextMoveStyle()));
                mainApp.savePrefs();
            }});

        boardMenu.addSeparator();

        MenuItem clmmi = new MenuItem("Cancel 'long' move");
        boardMenu.add(clmmi);
        clmmi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Drops a pending long move by rebuilding the board from the recorded moves.
                lm_cancel();
            }});
    }

    /**
     * Names follow the flipped flag: unflipped, player 1 is Vertical and player 2 Horizontal.
     */
    public String p1Name() {return (flipped ? "Horizontal" : "Vertical");}
    public String p2Name() {return (flipped ? "Vertical" : "Horizontal");}

    /**
     * Setting the checkbox state here is what lets readPrefs show stored settings in the menu.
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

    public int getNextMoveStyle() {
        return tb.getNextMoveStyle();
    }

    /**
     * Any value other than NM_TEXT is checked as Default in the menu, though it is passed to the
     * canvas unchanged.
     */
    public void setNextMoveStyle(int nms) {
        nextMoveStyle = nms;
        tb.setNextMoveStyle(nextMoveStyle);
        if (nextMoveStyle == TwixtBoardCanvas1.NM_TEXT) {
            nms_t.setState(true);
            nms_d.setState(false);
        } else {
            nms_d.setState(true);
            nms_t.setState(false);
        }
    }

    public void setColors(Color[] cc) {
        tb.setColors(cc);
    }

    /**
     * Applies a move to the model and canvas and records it; a null move is ignored.
     */
    public void makeMove(GameMove m) {
        if (m == null) {
            return;
        }

        // lm_cancel rebuilds the board through clearAll, which clears rearrangeMode and
        // lm_moveOnBoard. The recursive call therefore takes the normal path and cannot loop.
        if (rearrangeMode) {
            // a new game move came in while midway through a long move
            lm_cancel();
            makeMove(m);
            return;
        }

        // A finished long move is already drawn on the board. When the listener sends the same
        // move back, it only needs recording and a turn change, not a second application.
        if (lm_moveOnBoard) {
            // check to see if the incoming move is the same move we just made
            if (lm_move.equals(m)) {
                moves.addElement(m);
                lm_moveOnBoard = false;
                turn = 3 - turn;
                return;
            } else {
                // a different move came in... better undo our long move
                lm_cancel();
                makeMove(m);
                return;
            }
        }

        moves.addElement(m);
        TwixtGameMove tm = ((TwixtGameMove)m);

        // A move whose px() is -3 places no post, but it still goes through the link handling
        // below.
        if (tm.px() != -3) {
            board[tm.px()][tm.py()] = tm.color();
            tb.placePost(tm.px(), tm.py(), tm.color());
        }

        // Removed links are taken off before any link is added, so a link this move removes cannot
        // block a new one through the crossing check.
        if (tm.isLong()) {
            TwixtLink[] rlinks = tm.removedLinks();
            // The label moves on to the next removed link once a match is deleted. Leaving the
            // inner loop without a match means the link was not in links, and that is reported.
            real_removal:
            for (int i=0; i<rlinks.length; i++) {
                tb.removeLink(rlinks[i].lx, rlinks[i].ly, rlinks[i].ilink);
                for (int j=0; j<links.size(); j++) {
                    if (rlinks[i].equals((TwixtLink)links.elementAt(j))) {
                        links.removeElementAt(j);
                        continue real_removal;
                    }
                }
                System.out.println("!! Error (TwixtGameUI.makeMove): link not found");
            }

            // With pbemPlusNull set, the links are not taken from the move but derived exactly as
            // for a short move.
            if (tm.pbemPlusNull()) {
                int mx = tm.px();
                int my = tm.py();
                int color = tm.color();
                maybeAddLink(mx,   my,   0, color);
                maybeAddLink(mx,   my,   1, color);
                maybeAddLink(mx,   my,   2, color);
                maybeAddLink(mx,   my,   3, color);
                maybeAddLink(mx+2, my+1, 3, color);
                maybeAddLink(mx+1, my+2, 2, color);
                maybeAddLink(mx-1, my+2, 1, color);
                maybeAddLink(mx-2, my+1, 0, color);
            } else {
                // Explicit added links are placed as given, without the bounds, colour or crossing
                // checks of maybeAddLink.
                TwixtLink[] alinks = tm.addedLinks();
                for (int i=0; i<alinks.length; i++) {
                    tb.placeLink(alinks[i].lx, alinks[i].ly, alinks[i].ilink, alinks[i].icolor);
                    links.addElement(new TwixtLink(alinks[i]));
                }
            }
        } else {
                // Tries all eight links touching the new post: the first four start at (mx, my)
                // and the last four end there. For example, (mx+2, my+1) in direction 3 ends at
                // (mx+2-2, my+1-1) = (mx, my).
                int mx = tm.px();
                int my = tm.py();
                int color = tm.color();
                maybeAddLink(mx,   my,   0, color);
                maybeAddLink(mx,   my,   1, color);
                maybeAddLink(mx,   my,   2, color);
                maybeAddLink(mx,   my,   3, color);
                maybeAddLink(mx+2, my+1, 3, color);
                maybeAddLink(mx+1, my+2, 2, color);
                maybeAddLink(mx-1, my+2, 1, color);
                maybeAddLink(mx-2, my+1, 0, color);
        }
    
        turn = 3 - turn;
    }

    // offsets from a link's start post to its end post, per direction
    private int ldx[] = {2, 1, -1, -2};
    /**
     * Example: direction 1 from (5,5) ends at (6,3).
     */
    private int ldy[] = {-1, -2, -2, -1};

    /**
     * Adds the link from (x, y) in direction dir if both ends are on the board, both posts belong
     * to color and it crosses no present link of either colour; returns whether it was added.
     * linkCross never reports a link crossing its own copy (lclist[d][d] is empty), so
     * lm_maybeAddLink checks links.contains first.
     */
    private boolean maybeAddLink(int x, int y, int dir, int color) {
        int x2 = x + ldx[dir];
        int y2 = y + ldy[dir];
        // Both ends are checked, so a link running off any edge is rejected before board is
        // indexed.
        if (x < 0 || y < 0 || x2 < 0 || y2 < 0 || x >= bdsize || y >= bdsize || x2 >= bdsize || y2 >= bdsize) {
            return false;
        } else if (board[x][y] == color && board[x2][y2] == color) {
            for (int i=0; i<links.size(); i++) {
                TwixtLink link = (TwixtLink)links.elementAt(i);
                if (linkCross(x, y, dir, link.lx, link.ly, link.ilink)) {
                    return false;
                }
            }
            tb.placeLink(x, y, dir, color);
            links.addElement(new TwixtLink(x, y, dir, color));
            return true;
        }
        return false;
    }

    private int[][] lclim;
    private int[][][][] lclist;
    
    /**
     * dx and dy locate the second link's start relative to the first's. Every offset in
     * lclist[dir1] lies inside the box lclim[dir1], so that test only rejects early and never
     * changes the answer. Example: a dir 0 link (0,0)-(2,-1) and a dir 1 link (1,0)-(2,-2) give
     * dx=1, dy=0, inside {0,3,0,1}. (1,0) is in lclist[0][1], so they cross.
     */
    private boolean linkCross(int x1, int y1, int dir1, int x2, int y2, int dir2) {
        // returns true if link_dir1 at (x1,y1) crosses link_dir2 at (x2,y2)
        int dx = x2 - x1;
        int dy = y2 - y1;
        int[] lim = lclim[dir1];
        if (dx < lim[0] || dx > lim[1] || dy < lim[2] || dy > lim[3]) {
            return false;
        } else {
            int[][] clist = lclist[dir1][dir2];
            for (int i=0; i<clist.length; i++) {
                if (dx == clist[i][0] && dy == clist[i][1]) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Precondition: m is the newest recorded move, because the last entry of moves is removed
     * whatever m is.
     */
    public void unmakeMove(GameMove m) {
        if (m == null) {
            return;
        }

        // A pending long move is not in moves, so the board is first rebuilt without it; the
        // recursive call then undoes a recorded move.
        if (rearrangeMode || lm_moveOnBoard) {
            lm_cancel();
            unmakeMove(m);
            return;
        }

        moves.removeElementAt(moves.size()-1);

        TwixtGameMove tm = ((TwixtGameMove)m);

        if (tm.px() != -3) {
            board[tm.px()][tm.py()] = 0;
            // removeLastPost takes no coordinates, so this relies on the undone post being the
            // newest one placed.
            tb.removeLastPost();
        }

        if (tm.isLong()) {
            if (tm.pbemPlusNull()) {
              int mx = tm.px();
              int my = tm.py();
              // Removes every link with either end on the undone post, which covers the links
              // derived when it was applied. Iterating backwards keeps the indexes of unvisited
              // links valid as elements are removed.
              for (int i=links.size()-1; i>=0; i--) {
                TwixtLink link = (TwixtLink)links.elementAt(i);
                int x2 = link.lx;
                int y2 = link.ly;
                int linkDir = link.ilink;
                if ((x2 == mx && y2 == my) ||
                    (x2+ldx[linkDir] == mx && y2+ldy[linkDir] == my)) {
                  links.removeElementAt(i);
                  tb.removeLink(x2, y2, linkDir);
                }
              }
            } else {
                TwixtLink[] rlinks = tm.addedLinks();  // links the move added, now taken off
                real_removal:
                for (int i=0; i<rlinks.length; i++) {
                    tb.removeLink(rlinks[i].lx, rlinks[i].ly, rlinks[i].ilink);
                    for (int j=0; j<links.size(); j++) {
                        if (rlinks[i].equals((TwixtLink)links.elementAt(j))) {
                            links.removeElementAt(j);
                            continue real_removal;
                        }
                    }
                    System.out.println("!! Error (TwixtGameUI.makeMove): link not found");
                }
            }

            TwixtLink[] alinks = tm.removedLinks();  // links the move removed, now put back
            // Restored only after the move's own links are gone, reversing the order makeMove
            // used.
            for (int i=0; i<alinks.length; i++) {
                tb.placeLink(alinks[i].lx, alinks[i].ly, alinks[i].ilink, alinks[i].icolor);
                links.addElement(new TwixtLink(alinks[i]));
            }
        } else {
                int mx = tm.px();
                int my = tm.py();
                // Same backward sweep as above, since all of a short move's links touch its post.
                for (int i=links.size()-1; i>=0; i--) {
                  TwixtLink link = (TwixtLink)links.elementAt(i);
                  int x2 = link.lx;
                  int y2 = link.ly;
                  int linkDir = link.ilink;
                  if ((x2 == mx && y2 == my) ||
                      (x2+ldx[linkDir] == mx && y2+ldy[linkDir] == my)) {
                    links.removeElementAt(i);
                    tb.removeLink(x2, y2, linkDir);
                  }
                }
        }
    
        turn = 3 - turn;
    }

    /**
     * Applies the moves oldest first.
     */
    public void makeMoves(Vector moves) {
        for (int i=0; i<moves.size(); i++) {
            makeMove((GameMove)moves.elementAt(i));
        }
    }

    /**
     * Each unmakeMove pops the newest recorded move, so the vector has to list moves newest first
     * for the undone moves to match the record.
     */
    public void unmakeMoves(Vector moves) {
        for (int i=0; i<moves.size(); i++) {
            unmakeMove((GameMove)moves.elementAt(i));
        }
    }

    public void backToStart() {
        clearAll();
    }

    /**
     * Rebuilds from an empty board by replaying the given moves in order.
     */
    public void newPosition(Vector moves) {
        clearAll();
        for (int i=0; i<moves.size(); i++) {
            makeMove((GameMove)moves.elementAt(i));
        }
    }

    /**
     * Resets the model, canvas and long-move state, and turn returns to 1. resetBoard and the
     * long-move recovery in makeMove depend on this clearing rearrangeMode and lm_moveOnBoard.
     */
    public void clearAll() {
        for (int ix=0; ix<bdsize; ix++) {
            for (int iy=0; iy<bdsize; iy++) {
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
     * The show*NM methods mark a candidate next move on the canvas at its post position, each with
     * its own marker; board and links are not touched.
     */
    public void showWinNM(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeWinNext(tm.px(), tm.py(), tm.color());
    }

    public void showLoseNM(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeLoseNext(tm.px(), tm.py(), tm.color());
    }

    public void showUnknownNM(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeUnknownNext(tm.px(), tm.py(), tm.color());
    }

    public void showTieNM(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeTieNext(tm.px(), tm.py(), tm.color());
    }

    public void showFavorableNM(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeFavNext(tm.px(), tm.py(), tm.color());
    }

    public void showUnfavorableNM(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeUnfavNext(tm.px(), tm.py(), tm.color());
    }

    public void showLastMove(GameMove m) {
        TwixtGameMove tm = ((TwixtGameMove)m);
        tb.placeLastMoveThing(tm.px(), tm.py());
    }

    public void setTurnIndicator(int iturn) {
        tb.setTurnIndicator(iturn);
    }

    /** PLAYER1=1 or PLAYER2=2.
     */
    public void setWinIndicator(int iwin) {
        tb.setWinIndicator(iwin);
    }

    /** PLAYER1=1 or PLAYER2=2.
     */
    public void setFavIndicator(int iwin) {
        // Reuses the win indicator with the player number shifted by 2, so player 1 passes 3 and
        // player 2 passes 4.
        tb.setWinIndicator(iwin + 2);
    }

    public void addGameUIListener(GameUIListener ll) {
        listeners.addElement(ll);
    }

    public void repaintBoard() {
        tb.repaint();
    }

    public Vector getMenus() {
        return menus;
    }

    public Component getComponent() {return tb;}

    /**
     * Returns the earliest recorded move whose post is at (x, y), or null if none matches.
     */
    private TwixtGameMove findMoveByXY(int x, int y) {
        for (int i=0; i<moves.size(); i++) {
            TwixtGameMove m = (TwixtGameMove) moves.elementAt(i);
            if (m.px() == x && m.py() == y) {
                return m;
            }
        }
        return null;
    }
    
    /**
     * Only notifies listeners; nothing is placed until a listener calls makeMove.
     */
    private void handleMove(TwixtGameMove m) {
        GameEvent ge = new GameEvent(this, m);
        for (int i=0; i<listeners.size(); i++) {
            ((GameUIListener)listeners.elementAt(i)).moveMade(ge);
        }
    }

    private void handleBackTo(TwixtGameMove m) {
        GameEvent ge = new GameEvent(this, m);
        for (int i=0; i<listeners.size(); i++) {
            ((GameUIListener)listeners.elementAt(i)).backToMove(ge);
        }
    }

    private void handleNameChange() {
        PlayerNameEvent nce = new PlayerNameEvent(this, p1Name(), p2Name());
        for (int i=0; i<listeners.size(); i++) {
            ((GameUIListener)listeners.elementAt(i)).namesChanged(nce);
        }
    }

    /**
     * During a long move, a control-click finishes it, a hole click on one of the mover's posts
     * adds every legal link to that post, and a link click removes that link. Otherwise, control
     * starts a long move, shift goes back to the move that placed the clicked post, and a plain
     * click proposes a short move.
     */
    public void twixtMousePressed(TwixtMouseEvent tme) {
        MouseEvent e = tme.mouseEvent;

        if (rearrangeMode) {
            if (e.isControlDown()) {
                // finish the long move
                rearrangeMode = false;
                // lm_finish also clears rearrangeMode and sends the long move to listeners.
                lm_finish();
            } else if (tme.type == TwixtMouseEvent.HOLE) {
                int bx = tme.bx;
                int by = tme.by;
                if (bx >= 0 && by >= 0 && bx < bdsize && by < bdsize &&
                    (bx != 0 || bx != bdsize-1 || by != 0 || by != bdsize-1) &&
                    board[bx][by] == turn) {
                    // board[bx][by] == turn limits this to the mover's posts, including the
                    // pending one placed by lm_start.
                    lm_allLinksToPost(bx, by);
                    tb.repaint();
                }
            } else if (tme.type == TwixtMouseEvent.LINK) {
                // The link is looked up with the mover's colour.
                lm_maybeRemoveLink(tme.bx, tme.by, tme.ilink, turn);
                tb.repaint();
            }            
        } else if (e.isControlDown()) {
            // start a long move on a free hole
            if (tme.type == TwixtMouseEvent.HOLE &&
                holeAvailable(tme.bx, tme.by, turn)) {
                lm_start(tme.bx, tme.by);
            }

        } else if (e.isShiftDown()) {
            // go back to the move that placed the clicked post
            if (tme.type == TwixtMouseEvent.HOLE) {
                int bx = tme.bx;
                int by = tme.by;
                if (bx >= 0 && by >= 0 && bx < bdsize && by < bdsize &&
                    (bx != 0 || bx != bdsize-1 || by != 0 || by != bdsize-1) &&
                    board[bx][by] != 0) {
                    // Asks listeners to step back to that move instead of changing the board here.
                    TwixtGameMove tgm = findMoveByXY(bx, by);
                    if (tgm != null) {
                        handleBackTo(tgm);
                    } else {
                        System.out.println("!! Error (TwixtGameUI.twixtMousePressed): back-to move not found");
                    }
                }
            }

        } else {
            // plain move on a free hole
            if (tme.type == TwixtMouseEvent.HOLE) {
                int bx = tme.bx;
                int by = tme.by;
                if (holeAvailable(bx, by, turn)) {
                    // Only a proposal; the move is applied when a listener calls makeMove.
                    TwixtGameMove tgm = new TwixtGameMoveShort(bx, by, turn);
	            handleMove(tgm);
                }
            }
        }
    }

    /**
     * A hole is playable when it is on the board, empty and not a corner. Columns 0 and bdsize-1
     * take only player 2, and rows 0 and bdsize-1 only player 1. With bdsize 24, (0,5) is refused
     * for player 1 but allowed for player 2, and (0,0) is refused for both.
     */
    private boolean holeAvailable(int bx, int by, int player) {
        if (bx < 0 || by < 0 || bx >= bdsize || by >= bdsize ||
            (bx == 0 || bx == bdsize-1) && (by == 0 || by == bdsize-1) ||
            (bx == 0 || bx == bdsize-1) && player != 2 ||
            (by == 0 || by == bdsize-1) && player != 1) {
            return false;
        } else if (board[bx][by] != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Puts the mover's post on the model and canvas without recording a move and empties both
     * change lists. resetBoard takes the post back if the long move is cancelled.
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
        tb.placeLastMoveThing(bx, by);
        tb.repaint();
    }

    /**
     * Undoes a link added in this long move; otherwise it takes off an existing link and records
     * the removal. A link in neither list is left alone.
     */
    private void lm_maybeRemoveLink(int px, int py, int dir, int color) {
        TwixtLink link = new TwixtLink(px, py, dir, color);

        if (lm_addVec.removeElement(link)) {
            links.removeElement(link);
            tb.removeLink(px, py, dir);
            return;
        }

        if (links.removeElement(link)) {
            lm_removeVec.addElement(link);
            tb.removeLink(px, py, dir);
            return;
        }
    }

    private void lm_allLinksToPost(int bx, int by) {
              lm_maybeAddLink(bx,   by,   0, turn);
              lm_maybeAddLink(bx,   by,   1, turn);
              lm_maybeAddLink(bx,   by,   2, turn);
              lm_maybeAddLink(bx,   by,   3, turn);
              lm_maybeAddLink(bx+2, by+1, 3, turn);
              lm_maybeAddLink(bx+1, by+2, 2, turn);
              lm_maybeAddLink(bx-1, by+2, 1, turn);
              lm_maybeAddLink(bx-2, by+1, 0, turn);
    }

    /**
     * Skips links already present, since maybeAddLink would add a copy. Re-adding a link removed
     * earlier in this long move cancels that removal instead of recording an add, so the two lists
     * never hold the same link.
     */
    private void lm_maybeAddLink(int px, int py, int dir, int color) {
        TwixtLink link = new TwixtLink(px, py, dir, color);
        if (!links.contains(link)) {
            if (maybeAddLink(px, py, dir, color)) {
                if (lm_removeVec.contains(link)) {
                    lm_removeVec.removeElement(link);
                } else {
                    lm_addVec.addElement(link);
                }
            }
        }
    }

    /**
     * Packs both change lists into a long move, marks it as drawn on the board and sends it to
     * listeners. makeMove later records it if it comes back equal, or cancels it if a different
     * move arrives.
     */
    private void lm_finish() {
        rearrangeMode = false;
        tb.setRearrangeIndicator(false);

        lm_moveOnBoard = true;

        TwixtLink[] al = new TwixtLink[lm_addVec.size()];
        for (int i=0; i<al.length; i++) {
            al[i] = (TwixtLink)lm_addVec.elementAt(i);
        }

        TwixtLink[] rl = new TwixtLink[lm_removeVec.size()];
        for (int i=0; i<rl.length; i++) {
            rl[i] = (TwixtLink)lm_removeVec.elementAt(i);
        }

        lm_move = new TwixtGameMoveLong(lm_px, lm_py, turn, false, rl, al);

        handleMove(lm_move);
    }

    /**
     * Everything not in moves, including the long move's post and link changes, disappears when
     * the board is rebuilt.
     */
    private void lm_cancel() {
        tb.setRearrangeIndicator(false);
        resetBoard();
    }

    private void resetBoard() {
        // A copy is needed because clearAll empties moves and makeMove refills it during the
        // replay.
        Vector saved = (Vector)moves.clone();
        tb.setRearrangeIndicator(false);
        clearAll();
        for (int i=0; i<saved.size(); i++) {
            makeMove((GameMove)saved.elementAt(i));
        }
        tb.repaint();
    }

    public int boardSize() {return bdsize;}

    public boolean gridLabels() {return gridLabels;}

    public boolean guideLines() {return guideLines;}

    public Color[] boardColors() {return tb.boardColors();}

    // lclim[dir1] = {min dx, max dx, min dy, max dy} of start-post offsets that can cross;
    // lclist[dir1][dir2] = the start-post offsets (dx, dy) at which the two links cross
    private void setupLinkCrossData() {
        // Rows follow the direction labels below (0 East, 1 North East, 2 North West, 3 West), and
        // each row is the smallest box holding all offsets in that direction's lists.
        lclim = new int[][] {
            {0, 3, 0, 1},
            {-1, 2, -1, 1},
            {-2, 1, -1, 1},
            {-3, 0, 0, 1}
        };
        // Lists for equal directions are empty, so two links of the same direction are never
        // reported as crossing. Each pair is mirrored: lclist[0][1] holds (1,0) and lclist[1][0]
        // holds (-1,0), the same crossing seen from the other link.
        lclist = new int[][][][] {
            // East
            {{
            }, {
                {1,0}, {0,1}
            }, {
                {2,0}, {2,1}, {1,0}, {1,1}
            }, {
                {3,0}, {2,0}, {1,0}
            }},
            // North East
            {{
                {-1,0}, {0,-1}
            }, {
            }, {
                {1,-1}, {1,0}, {1,1}
            }, {
                {1,-1}, {1,0}, {2,-1}, {2,0}
            }},
            // North West
            {{
                {-1,0}, {-2,0}, {-1,-1}, {-2,-1}
            }, {
                {-1,-1}, {-1,0}, {-1,1}
            }, {
            }, {
                {1,0}, {0,-1}
            }},
            // West
            {{
                {-3,0}, {-2,0}, {-1,0}
            }, {
                {-2,0}, {-2,1}, {-1,0}, {-1,1}
            }, {
                {-1,0}, {0,1}
            }, {
            }}
        };
    }

}
