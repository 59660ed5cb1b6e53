/*
 * Draws a square Twixt-style board of bdsize by bdsize holes on an AWT canvas, and turns mouse
 * presses into hole, link or off-board events for registered listeners. Board content lives in six
 * layers of BoardThing entries, each holding a shape, a color index and board coordinates. The
 * place and remove methods edit those layers, and paint draws the shown layers over the
 * background, guidelines, goal lines, grid and indicators. An integer affine transform (ctxx to
 * ctyc) maps internal coordinates to displayed grid positions: flip and rotate update it together
 * with linkPerm, and the mouse handler inverts it. setUp runs from the constructor and from each
 * setSize or setBounds; it recomputes cell size, origin, polygons and font, then rescales every
 * registered ScaleDrawable, and all drawing goes through the offg it creates.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

import scaleDrawable.SDBarCircle;
import scaleDrawable.SDCircle;
import scaleDrawable.SDCompound;
import scaleDrawable.SDDoubleCircle;
import scaleDrawable.SDPoly;
import scaleDrawable.SDRedir;
import scaleDrawable.SDSesquiCircle;
import scaleDrawable.SDSmallBarCircle;
import scaleDrawable.ScaleDrawable;

public class TwixtBoardCanvas1_DB extends Canvas {

    // due to serialization
    private static final long serialVersionUID = 1l;

    /**
     * Fixed at construction; it sets the count of grid labels built by initGridLabels and every
     * layout formula in setUp and the compute methods.
     */
    int bdsize; // number of holes in a board side

    private int width; // setUp keeps these

    private int height;
    /**
     * ox and oy are the pixel position of displayed hole (0,0), and gridx is the pixel spacing
     * between neighbouring holes, so displayed hole (hx,hy) sits at (ox + gridx*hx, oy +
     * gridx*hy).
     */
    int ox; // computed by setUp()
    int oy;
    int gridx;

    /**
     * Offscreen buffer that all draw methods and Asymbol.setScale write to or measure with; both
     * are only valid after setUp has run, which the constructor ensures.
     */
    private Graphics offg;
    private Image offimage;
    /**
     * The offscreen image is created through this component rather than through the canvas itself.
     */
    private Component ack;
    /**
     * TwixtMouseListener objects, each notified once per mouse press in the order added; adding
     * the same one twice makes it notified twice.
     */
    Vector listeners = new Vector();

    /**
     * Indexed by the C_ IDs below and by BoardThing.icolor; link colors sit two above peg colors
     * (1 to 3, 2 to 4), which placeLink and the placeXNext methods rely on by adding 2.
     */
    private Color color[];
    public static final int C_GRID = 5;
    public static final int C_BACKGROUND = 0;
    public static final int C_PLAYER1PEG = 1;
    public static final int C_PLAYER1LINK = 3;
    public static final int C_PLAYER2PEG = 2;
    public static final int C_PLAYER2LINK = 4;
    public static final int C_TEXT = 6;
    public static final int C_LASTMOVE = 7;
    public static final int C_GUIDELINE = 8;
    public static final int C_REARRANGE = 9;

    /**
     * Display x = ctxx*bx + ctxy*by + ctxc and display y = ctyx*bx + ctyy*by + ctyc; starting from
     * the identity, flipBoard, rotateBoard90 and rotateBoard180 keep the matrix a signed
     * permutation with offsets 0 or bdsize-1, so its determinant is 1 or -1.
     */
    int ctxx = 1; // coordinate transformation matrix and
    int ctxy = 0; // vector from internal representation to
    int ctxc = 0; // screen location. The flip/rotate methods change these.
    int ctyx = 0;
    int ctyy = 1;
    int ctyc = 0;

    /**
     * Toggled by flipBoard and rotateBoard90 but not by rotateBoard180; it decides which pair of
     * goal lines and which win bar get player 1's color.
     */
    private boolean flipped = false; //is player 1 top left to bottom right?
    private int iwin = 0; // 0 = none, 1 and 3 = player 1, 2 and 4 = player 2
    /**
     * Count of posts placed, used as the text of the next move-number label; placePost raises it
     * and removeLastPost, clearAll and removeAllPieces lower or reset it.
     */
    private int imove = 0;
    /**
     * Also used directly as a color index by drawTurnIndicator, so 1 selects C_PLAYER1PEG and 2
     * selects C_PLAYER2PEG.
     */
    private int iturn = 1; // +- indicator. Is it P1's turn?
    private boolean rearrangeMode = false;
    private boolean outline1st = false;

    //	Layers: each is a list of board things, shown or hidden by a mask.
    private int nlayers = 6;
    /**
     * Layers are painted in index order, so later layers cover earlier ones: links lie under
     * posts, and move numbers are drawn over the posts they label.
     */
    Vector boardThings[] = new Vector[nlayers];
    /**
     * Only paint reads this mask; hidden layers still collect entries and appear as soon as their
     * flag is set.
     */
    private boolean layerMask[] = new boolean[nlayers];
    public static final int L_LINKS = 0;
    public static final int L_POSTS = 1;
    public static final int L_NEXTMOVES = 2;
    public static final int L_ANNOTATIONS = 3;
    public static final int L_GRIDLABELS = 4;
    public static final int L_MOVENUMBERS = 5;

    /**
     * Every shape added here gets setScale(gridx) at each setUp, so a new shape is only sized
     * correctly if it is registered here.
     */
    private Vector scaleDrawables = new Vector();
    /**
     * Cache from string to Asymbol, filled only by getAsymbol; entries are never removed.
     */
    private Hashtable asymbols = new Hashtable();
    public static final int NM_DEFAULT = 0;
    public static final int NM_TEXT = 1;
    /**
     * Read when a next-move marker is placed, so changing it leaves markers already on the board
     * unchanged.
     */
    private int nextMoveStyle = NM_DEFAULT;

    boolean guideLinesOn = true;
    /**
     * Set by setBoardFont; hfm supplies the metrics Asymbol.setScale uses for symbols drawn in the
     * default font.
     */
    private int hfAscent;
    private FontMetrics hfm;
    /**
     * setBoardFont assigns font[1]; an Asymbol with ifont 0 draws in offg's current font instead.
     */
    private Font font[] = new Font[5];

    private SDOutlinedCircle outlinedCircle;

    private SDCircle emptyCircle;
    private SDCircle filledCircle;
    private ScaleDrawable lastTurnThing;

    private SDBarCircle barCircle;
    private SDDoubleCircle doubleCircle;
    private SDSmallBarCircle smallBarCircle;
    private SDSesquiCircle sesquiCircle;


    private SDPoly upPointer;
    private SDPoly downPointer;
    private SDPoly upWeakPointerLeft, upWeakPointerRight;
    private SDPoly downWeakPointerLeft, downWeakPointerRight;
    private SDPoly equalBarTop, equalBarBottom;
    private SDPoly qMark;

    private SDCompound upWeakPointer;
    private SDCompound downWeakPointer;
    private SDCompound equalBars;

    /**
     * Link polygons indexed by displayed direction: index 0 runs from the anchor to (2,-1), 1 to
     * (1,-2), 2 to (-1,-2), 3 to (-2,-1), 4 to (-2,1), 5 to (-1,2), 6 to (1,2) and 7 to (2,1), in
     * cell units.
     */
    private ScaleDrawable linkSD[] = new ScaleDrawable[8];

    private Asymbol twas_equal;
    private Asymbol twas_question;
    private Asymbol twas_plus, twas_minus;

    /**
     * Each transform replaces linkPerm[i] by table[linkPerm[i]], so the entries compose every flip
     * and rotation so far; for example a flip then a 90-degree turn maps 0 to flp[0] = 5 and then
     * to r90lp[5] = 7. It is changed in place, so the reference handed to each SDRedir stays the
     * same.
     */
    private int[] linkPerm = // map permutation induced by flipping, rot
        {
            0, 1, 2, 3, 4, 5, 6, 7
        }; // and rot another way.

    /**
     * The tables match the direction list of linkSD: swapping x and y sends (2,-1) to (-1,2), so 0
     * pairs with 5; applying r90lp twice gives r180lp, for instance r90lp[r90lp[0]] = r90lp[2] =
     * 4.
     */
    private int[] flp = { 5, 4, 3, 2, 1, 0, 7, 6 };
    private int[] r90lp = { 2, 3, 4, 5, 6, 7, 0, 1 };
    private int[] r180lp = { 4, 5, 6, 7, 0, 1, 2, 3 };
    // flips 0<->5, 1<->4, 2<->3, 6<->7
    // rot90 0->2, 1->3, 2->4, 3->5, 4->6, 5->7, 6->0, 7->1
    // rot180 0->4,1->5, 7->3, 6->2

    private int tiLeft, tiRight, tiTop, tiBottom;
    /**
     * Random polygon inside the tiLeft to tiBottom box, replaced on each setTurnIndicator call.
     */
    private java.awt.Polygon tiPoly;

    // The half-width of a link, as a fraction of a grid cell.
    private double linkWidth = 0.05;

    /**
     * The two win bars share one center, so only their orientation shows which player is meant.
     */
    private java.awt.Polygon hWinPoly, vWinPoly;

    /**
     * Four-corner strips for the goal lines, in pixels, recomputed by computeGoallines on each
     * setUp.
     */
    private int[] goallinetopx = new int[4];
    private int[] goallinetopy = new int[4];
    private int[] goallinebotx = new int[4];
    private int[] goallineboty = new int[4];
    private int[] goallineleftx = new int[4];
    private int[] goallinelefty = new int[4];
    private int[] goallinerightx = new int[4];
    private int[] goallinerighty = new int[4];

    /**
     * Endpoints of the eight guidelines in pixels, recomputed by computeGuidelines on each setUp.
     */
    private int[] guidelinex1 = new int[8];
    private int[] guideliney1 = new int[8];
    private int[] guidelinex2 = new int[8];
    private int[] guideliney2 = new int[8];

    /**
     * The order of steps matters: the layers must exist before initGridLabels fills one, and
     * initShapes must register its shapes before setUp scales them.
     */
    public TwixtBoardCanvas1_DB(int pbdsize, Component ackp) {
        super();

        bdsize = pbdsize;
        ack = ackp;

        // Only indices 0 to 9 get defaults; indices 10 and 11 stay null.
        color = new Color[12];
        color[C_PLAYER1PEG] = new Color(15, 180, 250); // blue
        color[C_PLAYER1LINK] = new Color(15, 180, 250);
        color[C_PLAYER2PEG] = new Color(10, 250, 40); // green
        color[C_PLAYER2LINK] = new Color(10, 250, 40);
        color[C_GRID] = new Color(211, 211, 211);
        color[C_TEXT] = new Color(0, 0, 0);
        color[C_BACKGROUND] = new Color(255, 255, 255);
        color[C_LASTMOVE] = new Color(10, 250, 10);
        color[C_GUIDELINE] = new Color(211, 211, 211);
        color[C_REARRANGE] = new Color(211, 33, 250);

        for (int i = 0; i < nlayers; i++) {
            boardThings[i] = new Vector();
            layerMask[i] = true;
        }
        layerMask[L_MOVENUMBERS] = false;
        layerMask[L_GRIDLABELS] = false;

        // Grid labels are built while gridx is still 0, so getAsymbol defers their scaling to the
        // setUp call that follows.
        initShapes();
        initGridLabels();
        setUp();

        // When mouse clicked, compute, if appropriate,
        // coordinates of grid point or link clicked,
        // and send event to listeners.

        addMouseListener(new MouseAdapter() {
            // Pixel coordinates are turned into display grid units, then the inverse of the 2x2
            // transform maps them back to internal board coordinates before hole and link testing.
            public void mousePressed(MouseEvent e) {

                // For example, a press at pixel ox + 2.5*gridx gives gx0 = 2.5, halfway between
                // displayed holes 2 and 3.
                double gx0 = ((double) (e.getX() - ox)) / gridx;
                double gy0 = ((double) (e.getY() - oy)) / gridx;

                // Inverse by the adjugate over the determinant, which is 1 or -1 for these
                // matrices. After one flip from the identity, ctxy = ctyx = 1 and the other terms
                // are 0, so det = -1 and display (3,5) maps back to internal (5,3).
                int det = ctxx * ctyy - ctxy * ctyx;
                double gx =
                    (ctyy * gx0 - ctxy * gy0 + (ctxy * ctyc - ctyy * ctxc))
                        / det;

                double gy =
                    (-ctyx * gx0 + ctxx * gy0 + (ctyx * ctxc - ctxx * ctyc))
                        / det;

                TwixtMouseEvent tme = null;
                // A press counts as a hole when both coordinates lie within 0.22 cell of whole
                // numbers; gx = 3.8 and gy = 7.1 round to hole (4,7).
                final double tol = 0.22;
                // The hole test comes before the board-range test, so a press near a label
                // position such as gx = -1.1 still reports hole -1.
                if (Math.abs(gx - Math.round(gx)) < tol &&
                    Math.abs(gy - Math.round(gy)) < tol) {
                    // close to center of hole, send hole coordinates
                    tme =
                        new TwixtMouseEvent(
                                            this,
                                            TwixtMouseEvent.HOLE,
                                            (int) Math.round(gx),
                                            (int) Math.round(gy),
                                            0,
                                            e);
                } else {
                    // This OFF event can still be replaced below if the press also lies on a link.
                    if (gx < 0 ||
                        gx > bdsize - 1 ||
                        gy < 0 ||
                        gy > bdsize - 1) {
                        // off the board
                        tme =
                            new TwixtMouseEvent(
                                                this,
                                                TwixtMouseEvent.OFF,
                                                0,
                                                0,
                                                0,
                                                e);
                    }

                    // Links are hit-tested in internal coordinates in insertion order, and the
                    // first hit wins.
                    Vector lv = boardThings[L_LINKS];
                    LinkBoardThing lbt;
                    int nl = lv.size();
                    for (int i = 0; i < nl; i++) {
                        lbt = (LinkBoardThing) lv.elementAt(i);
                        if (linkHit(lbt.bx, lbt.by, lbt.ilink, gx, gy)) {
                            tme =
                                new TwixtMouseEvent(
                                                    this,
                                                    TwixtMouseEvent.LINK,
                                                    lbt.bx,
                                                    lbt.by,
                                                    lbt.ilink,
                                                    e);
                            break;
                        }
                    }

                    // Neither near a hole nor on a link.
                    if (tme == null) {
                        tme =
                            new TwixtMouseEvent(
                                                this,
                                                TwixtMouseEvent.OFF,
                                                0,
                                                0,
                                                0,
                                                e);
                    }
                }
                // Listeners run synchronously inside the AWT mouse callback.
                for (int i = 0; i < listeners.size(); i++) {
                    ((TwixtMouseListener) listeners.elementAt(i)).twixtMousePressed(tme);
                }
            }
        });
    }

    /**
     * Determines whether or not the point (px,py) is on the link ilink
     * anchored at (lx,ly).
     * 
     * @param lx 
     * @param ly 
     * @param ilink 
     * @param px 
     * @param py 
     * @return true if the point lies on the link
     */
    public boolean linkHit(int lx,
                           int ly,
                           int ilink,
                           double px,
                           double py) {
        // Offsets from the anchor in internal cells; links 0 to 3 all end at negative dy, so any
        // point outside dy in [-2,0] and dx in [-2,2] is rejected at once.
        double dx = px - lx;
        double dy = py - ly;
        if ((dy > 0) || (dy < -2) || (dx > 2) || (dx < -2)) {
            return false;
        }
        double tx;
        // Links 1 to 3 are reflected onto link 0, which ends at (2,-1). Link 1's end (1,-2)
        // becomes (2,-1) via dx=-dy, dy=-dx; link 2's end (-1,-2) via dx=-dy, dy=dx; link 3's end
        // (-2,-1) by negating dx.
        if (ilink == 0) {
            // nothing to do
        } else if (ilink == 1) {
            tx = dx;
            dx = -dy;
            dy = -tx;
        } else if (ilink == 2) {
            tx = dx;
            dx = -dy;
            dy = tx;
        } else if (ilink == 3) {
            dx = -dx;
        }
        // u is the projection on the link direction (2,-1), running from 0 at the anchor to 5 at
        // the far end. v is proportional to the perpendicular distance, which equals v over the
        // square root of 5.
        double u = 2 * dx - dy;
        double v = dx + 2 * dy;
        // Keeping 1 < u < 4 accepts only the middle 60 percent of the link, leaving presses near
        // either peg to the hole test. |v| < 0.3 allows about 0.13 cell to either side; the
        // midpoint (1,-0.5) gives u = 2.5 and v = 0.
        if (!(u > 1 && u < 4))
            return false;
        return (v < 0.3) && (v > -0.3);
    }

    
    /**
     * Returns an array of strings naming the colors themselves,
     * in the same order as colorIDs(). These are meant to be used in
     * documentation and interface elements.
     * 
     * @return an array of strings containing the color names
     */
    public String[] colorNames() {
        // Index k here, in colorIDs() and in colors() all describe the same color, so the three
        // arrays must be changed together.
        return (new String[] {
            "Player 1 pegs",
            "Player 1 links",
            "Player 2 pegs",
            "Player 2 links",
            "Background",
            "Text",
            "Grid",
            "Last Move Thing",
            "Guidelines",
            "Rearrange Indicator"
        });
    }

    
    /**
     * Returns a list of the color IDs enumerated in the order they appear
     * in the above method.
     * 
     * @return the list of color IDs
     */
    public int[] colorIDs() {
        // Listing order, not ID order; for example C_BACKGROUND is ID 0 but fifth in this list.
        return new int[] {
            C_PLAYER1PEG,
            C_PLAYER1LINK,
            C_PLAYER2PEG,
            C_PLAYER2LINK,
            C_BACKGROUND,
            C_TEXT,
            C_GRID,
            C_LASTMOVE,
            C_GUIDELINE,
            C_REARRANGE};
    }

    
    /**
     * Returns an array of values representing the current colors of the board.
     * Can be modified without affecting the colors of the board.
     * 
     * @return the Color array.
     */
    public Color[] colors() {
        // A new array in the colorIDs() order; it is not indexed by ID, so it is not the layout
        // setColors expects.
        return (new Color[] {
            color[C_PLAYER1PEG],
            color[C_PLAYER1LINK],
            color[C_PLAYER2PEG],
            color[C_PLAYER2LINK],
            color[C_BACKGROUND],
            color[C_TEXT],
            color[C_GRID],
            color[C_LASTMOVE],
            color[C_GUIDELINE],
            color[C_REARRANGE]
        });
    }

    
    /**
     * Returns a copy of the array of colors used by this canvas,
     * indexed by color ID.
     *
     * @return copy of the colors in use.
     */

    public Color[] boardColors() {
        // A copy of the array indexed by color ID, including the unused null slots 10 and 11, so
        // it can be passed back to setColors.
        return color.clone();
    }

    /**
     * Uniform integer in [a,b] inclusive, because the random factor is below 1; for a=5 and b=7 it
     * returns 5 + (int)(3r), one of 5, 6 or 7.
     */
    private int rint2(int a, int b) {
        return ((int) (a + (b - a + 1) * Math.random()));
    }

    /**
     * The points are unordered, so the outline may cross itself; fillPolygon uses the even-odd
     * rule, which leaves holes where it does.
     */
    private java.awt.Polygon randPoly(int left,
                                      int right,
                                      int top,
                                      int bottom,
                                      int npts) {
        java.awt.Polygon ret = new java.awt.Polygon();
        for (int i = 0; i < npts; i++) {
            ret.addPoint(rint2(left, right), rint2(top, bottom));
        }
        return ret;
    }

    
    /**
     * Sets the color of the shape representing whose turn it is.
     * @param it 1 for player 1, 2 for player 2.
     */
    public void setTurnIndicator(int it) {
        // No repaint is requested here; the new color and shape appear at the next paint, and each
        // setUp calls this again through computeTurnIndicator, giving a new random shape on each
        // resize.
        iturn = it;
        tiPoly = randPoly(tiLeft, tiRight, tiTop, tiBottom, 17);
    }

    
    /**
     * Declare a win condition.
     * @param iw the win condition
     * 0: no win
     * 1 or 3: player 1 won
     * 2 or 4: player 2 won
     */    
    public void setWinIndicator(int iw) {
        // Like the other setters, this only stores the value for the next paint.
        iwin = iw;
    }

    
    public void setRearrangeIndicator(boolean x) {
        rearrangeMode = x;
    }

    
    /**
     * setBoardFont() sets the currently active font for drawing the board
     * text. When the board layout changes, the fonts need to be set again.
	 * @param targetAscent representing the suggested height of the fonts we want.
     */
    private void setBoardFont(int targetAscent) {
        int ps; // point size required
        // Walks down from 24 points to the first size whose ascent fits targetAscent; if even 6
        // points is too tall, the loop leaves ps at 5.
        for (ps = 24;
             (ps >= 6) &&
             (offg.getFontMetrics(new Font("SansSerif", Font.PLAIN, ps))
                 .getAscent() > targetAscent);
             ps--);
        offg.setFont(new Font("SansSerif", Font.PLAIN, ps));

        // The bold font for Asymbols created with ifont 1 is 6 points larger than the text font.
        font[1] = new Font("Serif", Font.BOLD, ps + 6);

        // Read after setFont, so these metrics belong to the chosen sans-serif size.
        hfm = offg.getFontMetrics();
        hfAscent = hfm.getAscent();
    }

    private Asymbol getAsymbol(String ss) {
        Object found = asymbols.get(ss);
        if (found == null) {
            Asymbol sym = new Asymbol(ss);
            // gridx stays 0 until setUp has set the font, and Asymbol.setScale needs hfm, so
            // scaling waits until then. Symbols are cached per string, so a grid label and a move
            // number with the same text share one object. A later setUp rescales every symbol
            // through scaleDrawables.
            if (gridx != 0) {
                sym.setScale(gridx);
            };
            asymbols.put(ss, sym);
            scaleDrawables.addElement(sym);
            return sym;
        } else {
            return (Asymbol) found;
        }
    }

    /**
     * Shapes are given in cell units around a hole center, so setScale(gridx) turns them into
     * pixels. Compound shapes are not registered themselves; their parts are, and that is how they
     * get scaled.
     */
    private void initShapes() {
        double r3 = Math.sqrt(3);
        double r3d2 = r3 / 2;
        double r3d3 = r3 / 3;

        outlinedCircle = new SDOutlinedCircle(0.35);
        scaleDrawables.addElement(outlinedCircle);
        emptyCircle = new SDCircle(0.35, false);
        scaleDrawables.addElement(emptyCircle);
        filledCircle = new SDCircle(0.35, true);
        scaleDrawables.addElement(filledCircle);

        barCircle = new SDBarCircle(0.32);
        scaleDrawables.addElement(barCircle);
        smallBarCircle = new SDSmallBarCircle(0.32, 0.33333);
        scaleDrawables.addElement(smallBarCircle);
        doubleCircle = new SDDoubleCircle(0.32, 0.16);
        scaleDrawables.addElement(doubleCircle);
        sesquiCircle = new SDSesquiCircle(0.32, 0.16);
        scaleDrawables.addElement(sesquiCircle);

        lastTurnThing = new SDCircle(0.1, true);
        scaleDrawables.addElement(lastTurnThing);

        // b is the half-width of the pointer glyphs and tt the bar thickness, both in cells; uu is
        // tt over the square root of 3 divided by 2.
        double b = 0.40;
        double tt = 0.1;
        double uu = tt / r3d2;
        double ptrx[] = { 0, b, b, 0, -b, -b };
        // The apex of the up pointer is 2b/sqrt(3) above center, about -0.46 cell for b = 0.40.
        double ptrupy[] = {
            -b * r3d3 * 2,
            b * r3d3,
            b * r3d3 + 2 * (uu),
            2 * (uu) - b * r3d3 * 2,
            2 * uu + b * r3d3,
            b * r3d3
        };
        double ptrdowny[] = {
            b * r3d3 * 2,
            -b * r3d3,
            -2 * uu - b * r3d3,
            b * r3d3 * 2 - 2 * uu,
            -2 * uu - b * r3d3,
            -b * r3d3
        };

        upPointer = new SDPoly(6, ptrx, ptrupy, true);
        scaleDrawables.addElement(upPointer);
        downPointer = new SDPoly(6, ptrx, ptrdowny, true);
        scaleDrawables.addElement(downPointer);
        // The weak pointers are two slanted bars, left and right, combined below into one
        // compound.
        double wplx[] = { -b, -b / 2, uu - b / 2, uu - b };
        double wpuy[] = { b / 3, -2 * b / 3, -2 * b / 3, b / 3 };
        double wprx[] = { b, b / 2, b / 2 - uu, b - uu };
        double wpdy[] = { -b / 3, 2 * b / 3, 2 * b / 3, -b / 3 };
        upWeakPointerLeft = new SDPoly(4, wplx, wpuy, true);
        upWeakPointerRight = new SDPoly(4, wprx, wpuy, true);
        downWeakPointerLeft = new SDPoly(4, wplx, wpdy, true);
        downWeakPointerRight = new SDPoly(4, wprx, wpdy, true);
        scaleDrawables.addElement(upWeakPointerLeft);
        scaleDrawables.addElement(upWeakPointerRight);
        scaleDrawables.addElement(downWeakPointerLeft);
        scaleDrawables.addElement(downWeakPointerRight);

        upWeakPointer = new SDCompound();
        upWeakPointer.add(upWeakPointerLeft);
        upWeakPointer.add(upWeakPointerRight);

        downWeakPointer = new SDCompound();
        downWeakPointer.add(downWeakPointerLeft);
        downWeakPointer.add(downWeakPointerRight);

        double ebx[] = { -b, b, b, -b };
        // Two horizontal bars of thickness tt, their outer edges 3b/4 above and below the center.
        double ebty[] = {
            -3 * b / 4,
            -3 * b / 4,
            tt - 3 * b / 4,
            tt - 3 * b / 4
        };
        double ebby[] =
            {
                3 * b / 4,
                3 * b / 4,
                3 * b / 4 - tt,
                3 * b / 4 - tt
            };
        equalBarTop = new SDPoly(4, ebx, ebty, true);
        equalBarBottom = new SDPoly(4, ebx, ebby, true);
        scaleDrawables.addElement(equalBarTop);
        scaleDrawables.addElement(equalBarBottom);
        equalBars = new SDCompound();
        equalBars.add(equalBarTop);
        equalBars.add(equalBarBottom);

        double qmx[] =
            { -b, -0.4 * b, 0.4 * b - uu,
                b - uu, b - uu, -uu, uu, 0, -uu, uu, b, b, 0.4 * b - uu,
                -0.4 * b
            };
        double qmy[] =
            { -0.4 * b, -0.6 * b, -0.6 * b,
                -0.4 * b, 0.4 * b, b, b + 2 * uu, b + 3 * uu, b + 2 * uu, b,
                0.4 * b, -0.4 * b, -0.6 * b - uu, -0.6 * b - uu
            };
        qMark = new SDPoly(14, qmx, qmy, true);
        scaleDrawables.addElement(qMark);

        // Each link polygon is a parallelogram whose ends are offset by w (half-width, in cells)
        // along one axis, so its thickness is measured along y for mostly horizontal links and
        // along x for mostly vertical ones.
        double w = linkWidth;
        linkSD[7] = // horizontal
            new SDPoly(
                       4,
                       new double[] { 0, 0, 2, 2 },
                       new double[] { w, -w, 1 - w, 1 + w },
                       true);
        scaleDrawables.addElement(linkSD[7]);
        linkSD[6] = // vertical
            new SDPoly(
                       4,
                       new double[] { w, -w, 1 - w, 1 + w },
                       new double[] { 0, 0, 2, 2 },
                       true);
        scaleDrawables.addElement(linkSD[6]);
        linkSD[5] = // vertical
            new SDPoly(
                       4,
                       new double[] { -w, w, -1 + w, -1 - w },
                       new double[] { 0, 0, 2, 2 },
                       true);
        scaleDrawables.addElement(linkSD[5]);
        linkSD[4] = // horizontal
            new SDPoly(
                       4,
                       new double[] { 0, 0, -2, -2 },
                       new double[] { w, -w, 1 - w, 1 + w },
                       true);
        scaleDrawables.addElement(linkSD[4]);
        linkSD[3] = // horizontal
            new SDPoly(
                       4,
                       new double[] { 0, 0, -2, -2 },
                       new double[] { -w, w, -1 + w, -1 - w },
                       true);
        scaleDrawables.addElement(linkSD[3]);
        linkSD[2] = // vertical
            new SDPoly(
                       4,
                       new double[] { -w, w, -1 + w, -1 - w },
                       new double[] { 0, 0, -2, -2 },
                       true);
        scaleDrawables.addElement(linkSD[2]);
        linkSD[1] = // vertical
            new SDPoly(
                       4,
                       new double[] { w, -w, 1 - w, 1 + w },
                       new double[] { 0, 0, -2, -2 },
                       true);
        scaleDrawables.addElement(linkSD[1]);
        linkSD[0] = // horizontal
            new SDPoly(
                       4,
                       new double[] { 0, 0, 2, 2 },
                       new double[] { -w, w, -1 + w, -1 - w },
                       true);
        scaleDrawables.addElement(linkSD[0]);

        // gridx is still 0 during construction, so these guards skip scaling, and the setUp call
        // in the constructor scales the symbols once font[1] exists.
        twas_equal = new Asymbol("=", 1);
        if (gridx != 0) {
            twas_equal.setScale(gridx);
        }
        scaleDrawables.addElement(twas_equal);
        twas_question = new Asymbol("?", 1);
        if (gridx != 0) {
            twas_question.setScale(gridx);
        }
        scaleDrawables.addElement(twas_question);
        twas_plus = new Asymbol("+", 1);
        if (gridx != 0) {
            twas_plus.setScale(gridx);
        }
        scaleDrawables.addElement(twas_plus);
        twas_minus = new Asymbol("-", 1);
        if (gridx != 0) {
            twas_minus.setScale(gridx);
        }
        scaleDrawables.addElement(twas_minus);
    }

    private void initGridLabels() {
        Asymbol ll, nn;
        byte buf1[] = new byte[1];
        byte buf2[] = new byte[2];
        // For row or column i, the number i+1 is placed at (-1,i) and (bdsize,i) and the letter
        // label at (i,-1) and (i,bdsize), just outside the holes; the shared cached Asymbol is
        // reused for both copies.
        for (int i = 0; i < bdsize; i++) {
            nn = getAsymbol(new StringBuffer().append(i + 1).toString());
            boardThings[L_GRIDLABELS].addElement(
                                                 new BoardThing(
                                                                nn,
                                                                C_TEXT,
                                                                -1,
                                                                i));

            boardThings[L_GRIDLABELS].addElement(
                                                 new BoardThing(
                                                                nn,
                                                                C_TEXT,
                                                                bdsize,
                                                                i));

            // Columns past Z get two-letter labels.
            if (i < 26) {
                buf1[0] = (byte) ('A' + i);
                ll = getAsymbol(new String(buf1));
            } else {
                // i = 26 gives (26/26)-1 = 0 and 26%26 = 0, so "AA"; i = 27 gives "AB".
                int secondLetter = i % 26;
                int firstLetter = (i / 26) - 1;
                buf2[0] = (byte) ('A' + firstLetter);
                buf2[1] = (byte) ('A' + secondLetter);
                ll = getAsymbol(new String(buf2));
            }
            boardThings[L_GRIDLABELS].addElement(
                                                 new BoardThing(
                                                                ll,
                                                                C_TEXT,
                                                                i,
                                                                -1));

            boardThings[L_GRIDLABELS].addElement(
                                                 new BoardThing(
                                                                ll,
                                                                C_TEXT,
                                                                i,
                                                                bdsize));
        }
    }

    private ScaleDrawable unknownNextShape() {
        // In text style, win and favorable both show "+", and lose and unfavorable both show "-",
        // so only the polygon style tells strong from weak.
        if (nextMoveStyle == NM_TEXT)
            return twas_question;
        return qMark;
    }

    private ScaleDrawable tieNextShape() {
        if (nextMoveStyle == NM_TEXT)
            return twas_equal;
        return equalBars;
    }

    private ScaleDrawable winNextShape() {
        if (nextMoveStyle == NM_TEXT)
            return twas_plus;
        return upPointer;
    }

    private ScaleDrawable favNextShape() {
        if (nextMoveStyle == NM_TEXT)
            return twas_plus;
        return upWeakPointer;
    }

    private ScaleDrawable loseNextShape() {
        if (nextMoveStyle == NM_TEXT)
            return twas_minus;
        return downPointer;
    }

    private ScaleDrawable unfavNextShape() {
        if (nextMoveStyle == NM_TEXT)
            return twas_minus;
        return downWeakPointer;
    }

    
    /**
     * @return nextMoveStyle, one of NM_DEFAULT or NM_TEXT
     */
    public int getNextMoveStyle() {
        return nextMoveStyle;
    }

    
    /**
     * @param nms one of NM_DEFAULT or NM_TEXT
     */
    public void setNextMoveStyle(int nms) {
        nextMoveStyle = nms;
    }

    private ScaleDrawable postShape(int icolor) {
        // Decided when the post is placed; updatePostOutlines swaps shapes on posts already
        // placed.
        if ((icolor == C_PLAYER1PEG) && outline1st) {
            return outlinedCircle;
        }
        return filledCircle;
    }

    // this method sets up the board, offim, etc.
    // after we know width, height, bdsize.

    private void setUp() {
        // Before layout the canvas may report zero size, so 220 by 140 is used to allocate a
        // buffer and compute a layout.
        Dimension dd = getSize();
        width = dd.width;
        height = dd.height;
        if (width <= 0)
            width = 220;
        if (height <= 0)
            height = 140;

        offimage = ack.createImage(width, height);
        offg = offimage.getGraphics();

        // compute gridx, ox, oy.

        double gx1 = (height / (bdsize + 2.6));
        double gx2 = (width / (bdsize + 2.0 + 0.25 * bdsize));
        if (gx1 > gx2)
            gx1 = gx2;
        gridx = (int) gx1;

        // Centers the board plus indicator strip: for that example ox = (400 - 29*12)/2 = 26 and
        // oy = (360 - 23*12)/2 = 42.
        ox =
            (int) ((width - ((bdsize - 1 + 0.25 * bdsize) * gridx)) / 2.0);
        oy = (height - ((bdsize - 1) * gridx)) / 2;

        // These need the new ox, oy and gridx, so they must follow the lines above.
        computeGoallines();
        computeGuidelines();

        computeTurnIndicator();
        computeWinIndicator();

        // set up font
        setBoardFont((int) (gridx * 0.6));
        for (int i = 0; i < scaleDrawables.size(); i++) {
            ((ScaleDrawable) (scaleDrawables.elementAt(i))).setScale(gridx);
        }
    }

    

    // =============================================================

    public void update(Graphics g) {
        // Calling paint directly skips AWT's default clear before painting, which paint makes
        // unnecessary by filling the whole buffer.
        paint(g);
    }

    /** Draw the board into the offscreen image, then onto the screen.
    */
    public void paint(Graphics g) {
        // First clear the offscreen buffer
        offg.setColor(color[C_BACKGROUND]);
        // Every frame is redrawn from scratch into the offscreen buffer and then copied to the
        // screen in a single drawImage.
        offg.fillRect(0, 0, width, height);

        drawGuideLines();

        drawGoalLines();

        // Draw grid
        drawGrid();

        // Draw turn n win indicators
        drawTurnIndicator();

        drawWinIndicator();

        // Draw all moves.
        for (int i = 0; i < nlayers; i++) {
            if (layerMask[i]) {
                Vector layer = boardThings[i];
                for (int j = 0; j < layer.size(); j++) {
                    BoardThing bt = (BoardThing) layer.elementAt(j);
                    offg.setColor(color[bt.icolor]);
                    // Only board things pass through the transform; the grid, goal lines,
                    // guidelines and indicators are drawn in display space. With bdsize 24, gridx
                    // 12, ox 26 and oy 42, a flipped board draws internal (3,5) at display (5,3),
                    // pixel (86,78).
                    int hx = ctx(bt.bx, bt.by);
                    int hy = cty(bt.bx, bt.by);
                    bt.dthing.draw(
                                   offg,
                                   ox + (gridx * hx),
                                   oy + (gridx * hy));
                }
            }
        }

        // Execute the final drawing operation
        g.drawImage(offimage, 0, 0, null);

    }

    private void drawTurnIndicator() {
        // The rearrange color overrides the player color while rearrangeMode is set.
        if (rearrangeMode) {
            offg.setColor(color[C_REARRANGE]);
        } else {
            offg.setColor(color[iturn]);
        }
        offg.fillPolygon(tiPoly);
        if ((iturn == 1) && outline1st) {
            offg.setColor(Color.black);
            offg.drawPolygon(tiPoly);
        }
    }

    /**
     * iwin 1 and 2 fill the bar in link color, while iwin 3 and 4 (an advantage) only outline it.
     * Player 1's bar is the vertical one unless the board is flipped, matching that player's
     * goal lines.
     */
    private void drawWinIndicator() {
        if (iwin == 1) {
            offg.setColor(color[C_PLAYER1LINK]);
            offg.fillPolygon(flipped ? hWinPoly : vWinPoly);
        } else if (iwin == 2) {
            offg.setColor(color[C_PLAYER2LINK]);
            offg.fillPolygon(flipped ? vWinPoly : hWinPoly);
        } else if (iwin == 3) {
            offg.setColor(color[C_PLAYER1LINK]);
            offg.drawPolygon(flipped ? hWinPoly : vWinPoly);
        } else if (iwin == 4) {
            offg.setColor(color[C_PLAYER2LINK]);
            offg.drawPolygon(flipped ? vWinPoly : hWinPoly);
        }
    }

    private void drawGrid() {
        offg.setColor(color[C_GRID]);
        int bsm1 = bdsize - 1;
        // Hole dots have radius gridx/7, for example 1 pixel when gridx is 12, drawn 3 pixels
        // wide.
        int rad = gridx / 7;
        int rad2 = 2 * rad;
        int xx;
        for (int gx = 0; gx < bdsize; gx++) {
            xx = ox + (gx * gridx) - rad;
            // The four corner holes are skipped. The grid is symmetric under every flip and
            // rotation, so it needs no transform.
            for (int gy = 0; gy < bdsize; gy++)
                if (((gx == 0) || (gx == bsm1)) && ((gy == 0) || (gy == bsm1)))
                    continue;
                else
                    offg.fillOval(
                                  xx,
                                  oy + (gridx * gy) - rad,
                                  rad2 + 1,
                                  rad2 + 1);
        }
    }

    public void drawGoalLines() {
        // Player 1's strips are top and bottom unless flipped; they lie between rows 0 and 1 and
        // between the last two rows, from 0.4 to 0.6 of a cell.
        if (flipped) {
            offg.setColor(color[C_PLAYER2PEG]);
            offg.fillPolygon(goallinetopx, goallinetopy, 4);
            offg.fillPolygon(goallinebotx, goallineboty, 4);
            offg.setColor(color[C_PLAYER1PEG]);
            offg.fillPolygon(goallineleftx, goallinelefty, 4);
            offg.fillPolygon(goallinerightx, goallinerighty, 4);

            if (outline1st) {
                offg.setColor(Color.black);
                offg.drawPolygon(goallineleftx, goallinelefty, 4);
                offg.drawPolygon(goallinerightx, goallinerighty, 4);
            }
        } else {
            offg.setColor(color[C_PLAYER2PEG]);
            offg.fillPolygon(goallineleftx, goallinelefty, 4);
            offg.fillPolygon(goallinerightx, goallinerighty, 4);
            offg.setColor(color[C_PLAYER1PEG]);
            offg.fillPolygon(goallinetopx, goallinetopy, 4);
            offg.fillPolygon(goallinebotx, goallineboty, 4);

            if (outline1st) {
                offg.setColor(Color.black);
                offg.drawPolygon(goallinetopx, goallinetopy, 4);
                offg.drawPolygon(goallinebotx, goallineboty, 4);
            }
        }
    }

    public void drawGuideLines() {
        // The eight endpoint pairs come from computeGuidelines in pixels; nothing is drawn when
        // guideLinesOn is false.
        if (guideLinesOn) {
            offg.setColor(color[C_GUIDELINE]);
            for (int i = 0; i < 8; i++) {
                offg.drawLine(
                              guidelinex1[i],
                              guideliney1[i],
                              guidelinex2[i],
                              guideliney2[i]);
            }
        } else {
            return;
        }
    }

    // Gets called by Component. 

    public Dimension getPreferredSize() {
        // Used by layout managers; setUp chooses the cell size from whatever size is actually set.
        return new java.awt.Dimension(400, 360);
    }

    public Dimension getMinimumSize() {
        return new Dimension(80, 80);
    }

    // The next 3 methods change the size of the board.
    // They all call setUp afterward.

    public void setSize(int x, int y) {
        // Each resize reallocates the offscreen image and recomputes all pixel geometry.
        super.setSize(x, y);
        setUp();
    }

    public void setSize(Dimension d) {
        super.setSize(d);
        setUp();
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        setUp();
    }

    //===================  Listeners

    public void addTwixtMouseListener(TwixtMouseListener hml) {
        // Duplicates are allowed, and removeTwixtMouseListener drops only the first matching
        // entry.
        listeners.addElement(hml);
    }

    public void removeTwixtMouseListener(TwixtMouseListener hml) {
        listeners.removeElement(hml);
    }

    //======================================= coordinate transforms

    private int ctx(int x, int y) {
        // For example, after rotateBoard180 from the identity, ctxx = -1 and ctxc = bdsize-1, so
        // internal x 0 is displayed at bdsize-1.
        return ((ctxx * x) + (ctxy * y) + ctxc);
    }

    private int cty(int x, int y) {
        return ((ctyx * x) + (ctyy * y) + ctyc);
    }

    public void flipBoard() {
        flipped = !flipped;
        // Swapping the two rows transposes the display about its main diagonal: the new display x
        // is the old display y.
        int nxx = ctyx;
        int nxy = ctyy;
        int nxc = ctyc;
        int nyx = ctxx;
        int nyy = ctxy;
        int nyc = ctxc;
        ctxx = nxx;
        ctxy = nxy;
        ctxc = nxc;
        ctyx = nyx;
        ctyy = nyy;
        ctyc = nyc;

        for (int i = 0; i < 8; i++) {
            linkPerm[i] = flp[linkPerm[i]];
        }
    }

    public void rotateBoard180() {
        // New display position = (bdsize-1) minus old display position on both axes, applied after
        // any earlier transforms.
        int nxx = -ctxx;
        int nxy = -ctxy;
        int nxc = (bdsize - 1) - ctxc;
        int nyx = -ctyx;
        int nyy = -ctyy;
        int nyc = (bdsize - 1) - ctyc;
        ctxx = nxx;
        ctxy = nxy;
        ctxc = nxc;
        ctyx = nyx;
        ctyy = nyy;
        ctyc = nyc;

        for (int i = 0; i < 8; i++) {
            linkPerm[i] = r180lp[linkPerm[i]];
        }
    }

    public void rotateBoard90() {
        // A quarter turn swaps which pair of edges each player's goal lines lie on, so flipped
        // toggles here too.
        flipped = !flipped;

        // New display x = old display y and new display y = bdsize-1 minus old display x; with
        // bdsize 24, display (0,0) moves to (0,23).
        int nxx = ctyx;
        int nxy = ctyy;
        int nxc = ctyc;
        int nyx = -ctxx;
        int nyy = -ctxy;
        int nyc = (-ctxc) + (bdsize - 1);
        ctxx = nxx;
        ctxy = nxy;
        ctxc = nxc;
        ctyx = nyx;
        ctyy = nyy;
        ctyc = nyc;

        for (int i = 0; i < 8; i++) {
            linkPerm[i] = r90lp[linkPerm[i]];
        }
    }

    /**
     * Grid labels are drawn through the same transform as pieces, and this moves their stored
     * coordinates. It reads ctxc and ctyc, so calling it before or after flipBoard selects a
     * different branch.
     */
    public void flipGridLabels() {
        Vector glv = boardThings[L_GRIDLABELS];
        BoardThing bt;
        int nn = glv.size();
        for (int i = 0; i < nn; i++) {
            bt = (BoardThing) glv.elementAt(i);

            // Equal offsets: a plain transpose. Otherwise it reflects across the other diagonal;
            // with bdsize 24, (-1,5) becomes (18,24).
            if (ctxc == ctyc) {
                int oldBx = bt.bx;
                bt.bx = bt.by;
                bt.by = oldBx;
            } else {
                int oldBx = bt.bx;
                bt.bx = bdsize - 1 - bt.by;
                bt.by = bdsize - 1 - oldBx;
            }
        }
    }

    public void rotateGridLabels180() {
        Vector glv = boardThings[L_GRIDLABELS];
        BoardThing bt;
        int nn = glv.size();
        for (int i = 0; i < nn; i++) {
            bt = (BoardThing) glv.elementAt(i);
            // With bdsize 24, label position (-1,5) moves to (24,18).
            bt.bx = bdsize - 1 - bt.bx;
            bt.by = bdsize - 1 - bt.by;
        }
    }

    public void rotateGridLabels90() {
        Vector glv = boardThings[L_GRIDLABELS];
        BoardThing bt;
        int nn = glv.size();
        for (int i = 0; i < nn; i++) {
            bt = (BoardThing) glv.elementAt(i);

            // The turn direction follows the sign of the current determinant; with bdsize 24,
            // (-1,5) becomes (5,24) when it is positive and (18,-1) otherwise.
            if (((ctxx * ctyy) - (ctxy * ctyx)) > 0) {
                int oldBx = bt.bx;
                bt.bx = bt.by;
                bt.by = bdsize - 1 - oldBx;
            } else {
                int oldBx = bt.bx;
                bt.bx = bdsize - 1 - bt.by;
                bt.by = oldBx;

            }
        }
    }

    //=== Methods that update boardThings[] and display settings

    /**
     * Show or hide the internal board grid point labels.
     * @param x true if they are to be shown
     */
    public void setGridLabels(boolean x) {
        // Only the mask changes; the label entries stay in their layer.
        layerMask[L_GRIDLABELS] = x;
    }

    /**
     * Show or hide the internal guide lines.
     * @param x true if they are to be shown
     */
    public void setGuideLines(boolean x) {
        guideLinesOn = x;
    }

    /**
     * Sets the color used for a particular purpose.
     * @param c the RGB color to use
     * @param i the ID of the purpose
     */
    public void setColor(Color c, int i) {
        // i is a color ID; slots up to 11 exist, though only 0 to 9 are drawn.
        color[i] = c;
    }

    /**
     * Used to set outline of player 1 pegs, goal lines and turn indicator.
     * @param player1outline
     */
    public void setOutlines(boolean player1outline) {
        // Goal lines and the turn indicator read this at paint time, but existing posts keep their
        // shape until updatePostOutlines is called.
        outline1st = player1outline;
    }

    /**
     * Sets the colors of the various different things that the board can draw.
     * @param cc the colors to use, indexed by color ID.
     */
    public void setColors(Color[] cc) {
        // Copies at most the first ten entries, by ID; a 12-entry array from boardColors() copies
        // 10, and a shorter array leaves the remaining colors unchanged.
        int ll = (C_REARRANGE + 1 < cc.length) ? (C_REARRANGE + 1) : cc.length;
        for (int i = 0; i < ll; i++) {
            color[i] = cc[i];
        }
    }

    /**
     * clears all pegs, annotations, GUI things, but not grid labels
     */
    public void clearAll() {
        // Grid labels survive, and imove resets so the next post is numbered 1.
        for (int i = 0; i < nlayers; i++) {
            if (i != L_GRIDLABELS) {
                boardThings[i].removeAllElements();
            }
        }
        imove = 0;
    }

    public void clearAnnotations() {
        // L_ANNOTATIONS also holds the last-move markers, so they are cleared too.
        boardThings[L_NEXTMOVES].removeAllElements();
        boardThings[L_ANNOTATIONS].removeAllElements();
    }

    public void placePost(int hx, int hy, int icolor) {
        // Incremented first, so the first post is labeled "1". The post and its number are
        // appended together, keeping L_POSTS and L_MOVENUMBERS index-aligned, which removeLastPost
        // relies on.
        imove++;
        boardThings[L_POSTS].addElement(
                                        new BoardThing(
                                              postShape(icolor),
                                              icolor,
                                              hx,
                                              hy));
        boardThings[L_MOVENUMBERS]
            .addElement(
                        new BoardThing(
                                       getAsymbol(
                                                  new StringBuffer()
                                                      .append(imove)
                                                      .toString()),
                                       C_TEXT,
                                       hx,
                                       hy));
    }

    /**
     * Only player 1 posts whose shape disagrees with o are replaced, at the same index so the
     * alignment with move numbers holds. postShape reads outline1st, so the new shape matches o
     * only if setOutlines(o) was called first.
     */
    public void updatePostOutlines(boolean o) {
        Vector posts = boardThings[L_POSTS];
        SDOutlinedCircle testcase = new SDOutlinedCircle(1.0);
		// testcase only supplies the outlined-circle class for comparison.
        for (int j = 0; j < posts.size(); j++) {
            BoardThing bt;
            bt = (BoardThing) posts.elementAt(j);
            int ic = bt.icolor;

            if (ic == C_PLAYER1PEG) {
                if (bt.dthing.getClass() == testcase.getClass()) {
                    if (!o) { // we want no outlines and we observe one
                        int x = bt.bx;
                        int y = bt.by;
                        boardThings[L_POSTS].setElementAt(
                                                          new BoardThing(
                                                                         postShape(ic),
                                                                         ic,
                                                                         x,
                                                                         y),
                                                          j);

                    }
                } else {
                    if (o) { // we want outlines and we observe none
                        int x = bt.bx;
                        int y = bt.by;
                        boardThings[L_POSTS].setElementAt(
                                                          new BoardThing(
                                                                         postShape(ic),
                                                                         ic,
                                                                         x,
                                                                         y),
                                                          j);
                    }
                }
            }
        }
    }

    public void placeLink(int hx, int hy, int ilink, int icolor) {
        // icolor + 2 turns a peg color ID into the matching link color ID. The shared linkSD and
        // linkPerm arrays go to SDRedir together with the internal direction ilink.
        boardThings[L_LINKS].addElement(
                                        new LinkBoardThing(
                                               new SDRedir(linkSD, linkPerm, ilink),
                                               icolor + 2,
                                               hx,
                                               hy,
                                               ilink));
    }

    public void placeString(int hx, int hy, String ss) {
        // Identical strings share one cached Asymbol, which is scaled at creation only when gridx
        // is already set.
        boardThings[L_ANNOTATIONS].addElement(
                                              new BoardThing(
                                                    getAsymbol(ss),
                                                    C_TEXT,
                                                    hx,
                                                    hy));
    }

    public void removeLastPost() {
        Vector v = boardThings[L_POSTS];
        // Removing a post also removes the last move number and lowers imove; an empty post layer
        // makes this a no-op.
        if (v.size() > 0) {
            v.removeElementAt(v.size() - 1);
            Vector w = boardThings[L_MOVENUMBERS];
            w.removeElementAt(w.size() - 1);
            imove--;
        }
    }

    public void removeLink(int px, int py, int il) {
        Vector lv = boardThings[L_LINKS];
        LinkBoardThing lbt;
        // The newest link is checked first, then the rest from oldest up; at most one matching
        // link is removed, and nothing changes if none matches.
        int sm1 = lv.size() - 1;
        if (sm1 < 0)
            return;
        lbt = (LinkBoardThing) lv.elementAt(sm1);
        if ((lbt.bx != px) || (lbt.by != py) || (lbt.ilink != il)) {
            for (int i = 0; i < sm1; i++) {
                LinkBoardThing lbt2 = (LinkBoardThing) lv.elementAt(i);
                if ((lbt2.bx == px) && (lbt2.by == py) && (lbt2.ilink == il)) {
                    lv.removeElementAt(i);
                    return;
                }
            }
        } else {
            lv.removeElementAt(sm1);
        }
    }

    public void removeAllPieces() {
        // Unlike clearAll, this keeps annotations and next-move markers.
        boardThings[L_POSTS].removeAllElements();
        boardThings[L_LINKS].removeAllElements();
        boardThings[L_MOVENUMBERS].removeAllElements();
        imove = 0;
    }

    public void placeUnknownNext(int hx, int hy, int icolor) {
        // icolor + 2 draws the marker in the player's link color; the shape is chosen now from
        // nextMoveStyle.
        boardThings[L_NEXTMOVES].addElement(
                                            new BoardThing(
                                                  unknownNextShape(),
                                                  icolor + 2,
                                                  hx,
                                                  hy));
    }

    public void placeTieNext(int hx, int hy, int icolor) {
        boardThings[L_NEXTMOVES].addElement(
                                            new BoardThing(
                                                  tieNextShape(),
                                                  icolor + 2,
                                                  hx,
                                                  hy));
    }

    public void placeWinNext(int hx, int hy, int icolor) {
        boardThings[L_NEXTMOVES].addElement(
                                            new BoardThing(
                                                  winNextShape(),
                                                  icolor + 2,
                                                  hx,
                                                  hy));
    }

    public void placeFavNext(int hx, int hy, int icolor) {
        boardThings[L_NEXTMOVES].addElement(
                                            new BoardThing(
                                                  favNextShape(),
                                                  icolor + 2,
                                                  hx,
                                                  hy));
    }

    public void placeLoseNext(int hx, int hy, int icolor) {
        boardThings[L_NEXTMOVES].addElement(
                                            new BoardThing(
                                                  loseNextShape(),
                                                  icolor + 2,
                                                  hx,
                                                  hy));
    }

    public void placeUnfavNext(int hx, int hy, int icolor) {
        boardThings[L_NEXTMOVES].addElement(
                                            new BoardThing(
                                                  unfavNextShape(),
                                                  icolor + 2,
                                                  hx,
                                                  hy));
    }

    public void placeLastMoveThing(int hx, int hy) {
        // Markers accumulate with each call until clearAnnotations or clearAll.
        boardThings[L_ANNOTATIONS].addElement(
                                              new BoardThing(
                                                    lastTurnThing,
                                                    C_LASTMOVE,
                                                    hx,
                                                    hy));
    }

    public void removeNextMoves() {
        boardThings[L_NEXTMOVES].removeAllElements();
    }

    /**
     * Shapes are shared between many things (cached symbols, one filledCircle), so all
     * per-position data lives here and draw receives the pixel center as arguments. bx and by are
     * internal coordinates, which the grid-label methods change in place.
     */
    private class BoardThing {
        public ScaleDrawable dthing;
        public int icolor;
        public int bx;
        public int by;
        public BoardThing(ScaleDrawable d, int ic, int x, int y) {
            dthing = d;
            icolor = ic;
            bx = x;
            by = y;
        }
    }

    class LinkBoardThing extends BoardThing {
        /**
         * Internal link direction used by linkHit, whose shape set covers 0 to 3, and matched by
         * removeLink.
         */
        public int ilink;
        public LinkBoardThing(
                              ScaleDrawable d,
                              int ic,
                              int x,
                              int y,
                              int il) {
            super(d, ic, x, y);
            this.ilink = il;
        }
    }

    private class Asymbol implements ScaleDrawable {
        private String symbol;
        private int dx, dy;
        private int ifont = 0;
        private Font saveFont;
        public Asymbol(String ss) {
            symbol = ss;
        }
        public Asymbol(String ss, int iif) {
            symbol = ss;
            ifont = iif;
        }
        /**
         * Offsets center the text on the point: a string 14 pixels wide with ascent 10 gives dx =
         * -7 and dy = 5. A symbol with ifont set switches offg to that font to measure, then
         * restores the previous font.
         */
        public void setScale(double sc) {
            FontMetrics fm = hfm;
            if ((ifont != 0) && (font[ifont] != null)) {
                saveFont = offg.getFont();
                offg.setFont(font[ifont]);
                fm = offg.getFontMetrics();
            }
            dx = -(int) (0.5 * fm.stringWidth(symbol) + 0.5);
            dy = (int) (0.5 * fm.getAscent());
            if ((ifont != 0) && (font[ifont] != null)) {
                offg.setFont(saveFont);
            }
        }
        /**
         * The font switch is undone after drawing so later text keeps the board font.
         */
        public void draw(Graphics offg, int cx, int cy) {
            if ((ifont != 0) && (font[ifont] != null)) {
                saveFont = offg.getFont();
                offg.setFont(font[ifont]);
                offg.drawString(symbol, cx + dx, cy + dy);
                offg.setFont(saveFont);
            } else {
                offg.drawString(symbol, cx + dx, cy + dy);
            }
        }
    }

    // A filled circle with a black outline.
    private class SDOutlinedCircle implements ScaleDrawable {
        private double drad;
        private int irad;
        private Color wascolor;
        public SDOutlinedCircle(double rad) {
            drad = rad;
            // The radius stays 0 until setUp calls setScale.
            irad = (int) (drad * 1.0);
        }
        public void setScale(double scale) {
            // For drad 0.35 and gridx 12 the radius is 4 pixels and the circle is 9 pixels across.
            irad = (int) (drad * scale);
        }
        public void draw(Graphics offg, int x, int y) {
            // Filled in the caller's current color, outlined in black, then the caller's color is
            // restored for the next board thing.
            wascolor = offg.getColor();
            offg.fillOval(x - irad, y - irad, 2 * irad + 1, 2 * irad + 1);
            offg.setColor(Color.black);
            offg.drawOval(x - irad, y - irad, 2 * irad + 1, 2 * irad + 1);
            offg.setColor(wascolor);
        }
    }

    private void computeTurnIndicator() {
        // The box sits to the right of the board, from 1.1 to 1.2 board widths; with bdsize 24,
        // gridx 12, ox 26 and oy 42 that is x 342 to 371 and y 70 to 142.
        tiLeft = (int) ((ox + ((1.1) * (bdsize) * gridx)));
        tiRight = (int) ((ox + ((1.2) * (bdsize) * gridx)));
        tiTop = (int) ((oy + (0.1 * (bdsize) * gridx)));
        tiBottom = (int) ((oy + ((0.35) * (bdsize) * gridx)));

        // Redraws the random shape inside the new box while keeping the current turn.
        setTurnIndicator(iturn);
    }

    private void computeWinIndicator() {
        // Vertical bar from bdsize+0.5+0.10*bdsize to +0.15*bdsize cells across and from 0.7 to
        // 0.9 board widths down; for bdsize 24 that is x 26.9 to 28.1 and y 16.8 to 21.6 cells.
        int[] xxv =
            {
                (int) (ox + ((bdsize + 0.5 + 0.10 * bdsize) * gridx)),
                (int) (ox + ((bdsize + 0.5 + 0.10 * bdsize) * gridx)),
                (int) (ox + ((bdsize + 0.5 + 0.15 * bdsize) * gridx)),
                (int) (ox + ((bdsize + 0.5 + 0.15 * bdsize) * gridx))
            };
        int[] yyv =
            {
                (int) (oy + (0.7 * bdsize * gridx)),
                (int) (oy + (0.9 * bdsize * gridx)),
                (int) (oy + (0.9 * bdsize * gridx)),
                (int) (oy + (0.7 * bdsize * gridx))
            };
        vWinPoly = new java.awt.Polygon(xxv, yyv, 4);

        // Horizontal bar from 25.1 to 29.9 cells across and 18.6 to 19.8 down for bdsize 24, so
        // both bars share the center (27.5, 19.2).
        int[] xxh =
            {
                (int) (ox + ((bdsize + 0.5 + 0.025 * bdsize) * gridx)),
                (int) (ox + ((bdsize + 0.5 + 0.225 * bdsize) * gridx)),
                (int) (ox + ((bdsize + 0.5 + 0.225 * bdsize) * gridx)),
                (int) (ox + ((bdsize + 0.5 + 0.025 * bdsize) * gridx))
            };
        int[] yyh =
            {
                (int) (oy + (0.825 * bdsize * gridx)),
                (int) (oy + (0.825 * bdsize * gridx)),
                (int) (oy + (0.775 * bdsize * gridx)),
                (int) (oy + (0.775 * bdsize * gridx))
            };
        hWinPoly = new java.awt.Polygon(xxh, yyh, 4);
    }

    private void computeGoallines() {
        // goal line at the top
        goallinetopx[0] = ox + (2 * gridx / 3);
        goallinetopy[0] = oy + (2 * gridx / 5);
        goallinetopx[1] = ox + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallinetopy[1] = oy + (2 * gridx / 5);
        goallinetopx[2] = ox + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallinetopy[2] = oy + (3 * gridx / 5);
        goallinetopx[3] = ox + (2 * gridx / 3);
        goallinetopy[3] = oy + (3 * gridx / 5);

        // goal line at the bottom
        goallinebotx[0] = ox + (2 * gridx / 3);
        goallineboty[0] = oy + ((bdsize - 2) * gridx) + (2 * gridx / 5);

        goallinebotx[1] = ox + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallineboty[1] = oy + ((bdsize - 2) * gridx) + (2 * gridx / 5);

        goallinebotx[2] = ox + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallineboty[2] = oy + ((bdsize - 2) * gridx) + (3 * gridx / 5);

        goallinebotx[3] = ox + (2 * gridx / 3);
        goallineboty[3] = oy + ((bdsize - 2) * gridx) + (3 * gridx / 5);

        // goal line at the left
        goallinelefty[0] = oy + (2 * gridx / 3);
        goallineleftx[0] = ox + (2 * gridx / 5);

        goallinelefty[1] = oy + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallineleftx[1] = ox + (2 * gridx / 5);

        goallinelefty[2] = oy + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallineleftx[2] = ox + (3 * gridx / 5);

        goallinelefty[3] = oy + (2 * gridx / 3);
        goallineleftx[3] = ox + (3 * gridx / 5);

        // goal line at the right
        goallinerighty[0] = oy + (2 * gridx / 3);
        goallinerightx[0] = ox + ((bdsize - 2) * gridx) + (2 * gridx / 5);

        goallinerighty[1] = oy + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallinerightx[1] = ox + ((bdsize - 2) * gridx) + (2 * gridx / 5);

        goallinerighty[2] = oy + ((bdsize - 1) * gridx) - (2 * gridx / 3);
        goallinerightx[2] = ox + ((bdsize - 2) * gridx) + (3 * gridx / 5);

        goallinerighty[3] = oy + (2 * gridx / 3);
        goallinerightx[3] = ox + ((bdsize - 2) * gridx) + (3 * gridx / 5);
    }

    private void computeGuidelines() {
        int bd2 = (bdsize / 2);
        int bp = 2 * bd2;

        guidelinex1[0] = ox + (1 * gridx);
        guideliney1[0] = oy + (1 * gridx);
        guidelinex2[0] = ox + (bd2 * gridx);
        guideliney2[0] = oy + (bp - 1) * gridx;

        guidelinex1[1] = ox + (1 * gridx);
        guideliney1[1] = oy + (1 * gridx);
        guidelinex2[1] = ox + (bp - 1) * gridx;
        guideliney2[1] = oy + (bd2 * gridx);

        guidelinex1[2] = ox + ((bdsize - 2) * gridx);
        guideliney1[2] = oy + ((bdsize - 2) * gridx);
        guidelinex2[2] = ox + (bdsize - 1 - bd2) * gridx;
        guideliney2[2] = oy + (bdsize - bp) * gridx;

        guidelinex1[3] = ox + ((bdsize - 2) * gridx);
        guideliney1[3] = oy + ((bdsize - 2) * gridx);
        guidelinex2[3] = ox + (bdsize - bp) * gridx;
        guideliney2[3] = oy + ((bdsize - 1 - bd2) * gridx);

        guidelinex1[6] = ox + (1 * gridx);
        guideliney1[4] = oy + (1 * gridx);
        guidelinex2[6] = ox + (bd2 * gridx);
        guideliney2[4] = oy + (bp - 1) * gridx;

        guidelinex1[7] = ox + (1 * gridx);
        guideliney1[5] = oy + (1 * gridx);
        guidelinex2[7] = ox + (bp - 1) * gridx;
        guideliney2[5] = oy + (bd2 * gridx);

        guidelinex1[4] = ox + ((bdsize - 2) * gridx);
        guideliney1[6] = oy + ((bdsize - 2) * gridx);
        guidelinex2[4] = ox + (bdsize - 1 - bd2) * gridx;
        guideliney2[6] = oy + (bdsize - bp) * gridx;

        guidelinex1[5] = ox + ((bdsize - 2) * gridx);
        guideliney1[7] = oy + ((bdsize - 2) * gridx);
        guidelinex2[5] = ox + (bdsize - bp) * gridx;
        guideliney2[7] = oy + ((bdsize - 1 - bd2) * gridx);
    }

}
