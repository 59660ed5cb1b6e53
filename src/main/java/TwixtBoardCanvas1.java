/*
 * Draws a square board of holes in an AWT canvas and turns mouse presses on it into hole, link or
 * off-board events for registered listeners. Posts, links, next-move marks, annotations, grid
 * labels and move numbers are kept as BoardThing lists in six layers, each item at grid
 * coordinates. To paint, those coordinates go through the integer transform held in the ct fields,
 * are scaled by gridx from the origin ox, oy, and are drawn into an off-screen image that is then
 * copied to the screen. setUp must run whenever the size changes: it rebuilds the image, spacing,
 * fixed outlines and font, then rescales every shape in scaleDrawables. Flips and rotations only
 * rewrite the transform coefficients, the link-shape permutation and the flipped flag, and the
 * mouse handler inverts the same transform.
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

// TwixtBoardCanvas
//
// This is simply a graphical display of the TwixtBoard.
//
// This is maintained by listing objects that are to be drawn
// on layers.
//
// The location of objects is kept in grid coordinates
// which are then converted by ctx() and cty() into Board
// coordinates on the TwixtBoardCanvas for display.
// Again, this is to make various rotations and reflections convenient.

public class TwixtBoardCanvas1 extends Canvas {

    private static final long serialVersionUID = 1L;

    /**
     * Holes per side; hole coordinates run from 0 to bdsize - 1, and the grid labels sit one step
     * outside at -1 and bdsize.
     */
    int bdsize;
    private int width, height;
	/**
	 * Pixel position of display hole (0, 0); gridx below is the pixel spacing between neighbouring
	 * holes, and setUp sets all three.
	 */
	int ox, oy;
	int gridx;
	/**
	 * Every drawing step writes into this off-screen image and only paint copies it to the screen,
	 * so a partly drawn frame is never shown.
	 */
	private Graphics offg;
	private Image offimage;
	/**
	 * Supplies createImage for the off-screen buffer in setUp.
	 */
	private Component ack;
	/**
	 * TwixtMouseListener objects, notified in the order they were added.
	 */
	Vector listeners = new Vector();
	/**
	 * Indexed by the C_ constants; the array has twelve slots, and the constructor fills 0 to 7.
	 */
	private Color[] color;

	/**
	 * C_PLAYER1 and C_PLAYER2 equal 1 and 2, so a turn number can be used directly as a colour
	 * index, as drawTurnIndicator does with iturn.
	 */
	public static final int C_GRID = 3;
	public static final int C_BACKGROUND = 0;
	public static final int C_PLAYER1 = 1;
	public static final int C_PLAYER2 = 2;
	public static final int C_TEXT = 4;
	public static final int C_LASTMOVE = 5;
	public static final int C_GUIDELINE = 6;
	public static final int C_REARRANGE = 7;

	/**
	 * Integer affine map from grid to display coordinates: display x = ctxx*x + ctxy*y + ctxc and
	 * display y = ctyx*x + ctyy*y + ctyc. It starts as the identity, and each flip or rotation
	 * keeps the 2x2 part a signed permutation, so its determinant stays 1 or -1.
	 */
	int ctxx = 1, ctxy = 0, ctxc = 0;
	int ctyx = 0, ctyy = 1, ctyc = 0;
	/**
	 * Toggled by flipBoard and rotateBoard90; it chooses which player's colour goes on the
	 * untransformed goal lines and which win bar each player gets.
	 */
	private boolean flipped = false;

	/**
	 * 0 shows no win bar; 1 and 2 fill that player's bar, and 3 and 4 outline it.
	 */
	private int iwin = 0;
	/**
	 * Number of posts placed so far; the next post is labelled imove + 1.
	 */
	private int imove = 0;
	/**
	 * Colour index for the turn indicator.
	 */
	private int iturn = 1;
	private boolean rearrangeMode = false;

	/**
	 * Layers are painted in index order, so links lie under posts and move numbers lie over
	 * everything; layerMask hides a whole layer without discarding its contents.
	 */
	private int nlayers = 6;
	Vector[] boardThings = new Vector[nlayers];
	private boolean[] layerMask = new boolean[nlayers];

	public static final int L_LINKS = 0;
	public static final int L_POSTS = 1;
	public static final int L_NEXTMOVES = 2;
	public static final int L_ANNOTATIONS = 3;
	public static final int L_GRIDLABELS = 4;
	public static final int L_MOVENUMBERS = 5;

	/**
	 * One drawable at a grid position with a colour index; positions are transformed only at paint
	 * time, so turning the view needs no change to stored pieces.
	 */
	private class BoardThing {
		public ScaleDrawable dthing;
		public int icolor;
		public int bx, by;

		public BoardThing(ScaleDrawable d, int ic, int x, int y) {
			dthing = d;
			icolor = ic;
			bx = x;
			by = y;
		}
	}

	/**
	 * Keeps the link direction so mouse presses can be hit-tested and removeLink can match a link
	 * by post and direction.
	 */
	class LinkBoardThing extends BoardThing {

		public int ilink;

		public LinkBoardThing(ScaleDrawable d, int ic, int x, int y, int il) {
			super(d, ic, x, y);
			ilink = il;
		}
	}

	/**
	 * Text centred on a hole. Font index 0 draws in the graphics' current font; a non-zero index
	 * uses font[ifont] when that entry is set, and setBoardFont only ever sets font[1].
	 */
	private class Asymbol implements ScaleDrawable {

		private String symbol;
		private int dx, dy;
		private int ifont = 0;
		private Font saveFont;

		public Asymbol(String t) {
			symbol = t;
		}

		public Asymbol(String t, int fontIndex) {
			symbol = t;
			ifont = fontIndex;
		}

		public void setScale(double scale) {

			// Remember FontMetrics may vary for different fonts.
			FontMetrics fm = hfm;
			// Measuring in another font needs that font set on offg, so the previous font is saved
			// here and put back after measuring.
			if (ifont != 0 && font[ifont] != null) {
				saveFont = offg.getFont();
				offg.setFont(font[ifont]);
				fm = offg.getFontMetrics();
			}
			// Centres the text: half its width to the left, rounded (13 px wide gives dx -7), and
			// half the ascent down. The scale argument is unused; offsets come from the metrics of
			// the font the symbol is drawn in.
			dx = -(int) (0.5 * fm.stringWidth(symbol) + 0.5);
			dy = (int) (0.5 * fm.getAscent());
			if (ifont != 0 && font[ifont] != null) {
				offg.setFont(saveFont);
			}
		}

		/**
		 * The parameter shadows the offg field; the font is switched and restored around
		 * drawString so later items still draw in the base font.
		 */
		public void draw(Graphics offg, int cx, int cy) {
			if (ifont != 0 && font[ifont] != null) {
				saveFont = offg.getFont();
				offg.setFont(font[ifont]);
				offg.drawString(symbol, cx + dx, cy + dy);
				offg.setFont(saveFont);
			} else {
				offg.drawString(symbol, cx + dx, cy + dy);
			}
		}
	}

	/**
	 * Order matters here: the layer vectors must exist before initGridLabels fills one, and shapes
	 * and labels must be registered in scaleDrawables before setUp rescales them all. While
	 * initShapes and initGridLabels run, gridx is still 0, so their setScale calls are skipped.
	 */
	public TwixtBoardCanvas1(int bs, Component ackp) {
		bdsize = bs;
		ack = ackp;
		color = new Color[12];
		color[C_PLAYER1] = new Color(15, 180, 250);
		color[C_PLAYER2] = new Color(10, 250, 40);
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

		// Move numbers and grid labels start hidden; setGridLabels shows the labels again.
		layerMask[L_MOVENUMBERS] = false;
		layerMask[L_GRIDLABELS] = false;

		initShapes();
		initGridLabels();
		setUp();

		// The handler reads the current transform at each press, so hit positions follow every
		// flip and rotation.
		addMouseListener(new java.awt.event.MouseAdapter() {
			public void mousePressed(java.awt.event.MouseEvent e) {

				double tol;

				// Pixel offset from display hole (0, 0) in grid units, not yet undone for rotation
				// or flip.
				double gx0 = (double) (e.getX() - ox) / gridx;
				double gy0 = (double) (e.getY() - oy) / gridx;

				// Inverts the 2x2 transform and its offsets to get grid coordinates. det is 1 or
				// -1, so the division does not scale; after one flipBoard from the identity, ctxy
				// = ctyx = 1 and det = -1, and gx comes out equal to gy0.
				int det = ctxx * ctyy - ctxy * ctyx;
				double gx = (ctyy * gx0 - ctxy * gy0 + (ctxy * ctyc - ctyy * ctxc)) / det;
				double gy = (-ctyx * gx0 + ctxx * gy0 + (ctyx * ctxc - ctxx * ctyc)) / det;

				TwixtMouseEvent tme = null;

				// A press counts as a hole when it lies within 0.22 grid units of one on both
				// axes: gx 3.15, gy 4.9 gives hole (3, 5). This branch checks no board bounds, so
				// listeners can receive label positions such as -1 or bdsize.
				tol = 0.22;
				if (Math.abs(gx - Math.round(gx)) < tol && Math.abs(gy - Math.round(gy)) < tol) {
					// Inside this anonymous adapter, this is the MouseAdapter and not the canvas,
					// so the adapter becomes the event source.
					tme = new TwixtMouseEvent(this, TwixtMouseEvent.HOLE, (int) Math.round(gx), (int) Math.round(gy), 0, e);
				} else {
					// An off-board press is first marked OFF, but the link loop still runs and a
					// link hit replaces that event.
					if (gx < 0 || gx > bdsize - 1 || gy < 0 || gy > bdsize - 1) {
						tme = new TwixtMouseEvent(this, TwixtMouseEvent.OFF, 0, 0, 0, e);
					}
					Vector lv = boardThings[L_LINKS];
					int nl = lv.size();
					// Links are tested in insertion order, and the first hit wins.
					for (int i = 0; i < nl; i++) {
						LinkBoardThing lbt = (LinkBoardThing) lv.elementAt(i);
						if (linkHit(lbt.bx, lbt.by, lbt.ilink, gx, gy)) {
							tme = new TwixtMouseEvent(this, TwixtMouseEvent.LINK, lbt.bx, lbt.by, lbt.ilink, e);
							break;
						}
					}
					if (tme == null) {
						tme = new TwixtMouseEvent(this, TwixtMouseEvent.OFF, 0, 0, 0, e);
					}
				}
				// Listeners are called in the order they were added, each with the same event
				// object.
				for (int i = 0; i < listeners.size(); i++) {
					((TwixtMouseListener) listeners.elementAt(i)).twixtMousePressed(tme);
				}
			}
		});
	}

	// handle mouse clicks on links
	public boolean linkHit(int lx, int ly, int ilink, double px, double py) {
		// Works in untransformed grid coordinates, so it is unaffected by view rotation; dx and dy
		// are the press offset from the link's post.
		double tx, dx = px - lx, dy = py - ly;

		// Quick reject: the point must lie within two columns either side of the post and up to
		// two rows above it (smaller y), the box that holds directions 0 to 3.
		if (dy > 0 || dy < -2 || dx > 2 || dx < -2) {
			return false;
		}
		// Turns directions 1, 2 and 3 onto direction 0, whose far end is (2, -1). For example,
		// direction 1 ends at (1, -2), and the swap and negation map that to (2, -1). Any other
		// ilink value is tested as direction 0.
		if (ilink == 1) {
			tx = dx; dx = -dy; dy = -tx;
		} else if (ilink == 2) {
			tx = dx; dx = -dy; dy = tx;
		} else if (ilink == 3) {
			dx = -dx;
		}
		// u runs along the link and v across it: the point (2t, -t) on the segment from (0, 0) to
		// (2, -1) gives u = 5t and v = 0.
		double u = 2 * dx - dy;
		double v = dx + 2 * dy;
		// Accepts the middle of the link, u between 1 and 4 out of 5, which leaves its ends to the
		// hole test. It also needs |v| < 0.3, about 0.13 grid units either side, since v is
		// sqrt(5) times the perpendicular distance. The midpoint (1, -0.5) gives u 2.5 and v 0, so
		// it hits.
		if (u > 1 && u < 4 && v < +0.3 && v > -0.3) {
			return true;
		}
		return false;
	}

	/**
	 * Same order as colors() and colorIDs(), so the three arrays can be read side by side.
	 */
	public String[] colorNames() {
		return new String[] { "Player 1", "Player 2", "Background", "Text", "Grid", "Last Move Thing", "Guidelines", "Rearrange Indicator" };
	}

	public int[] colorIDs() {
		int[] tct = new int[8];
		tct[0] = C_PLAYER1;
		tct[1] = C_PLAYER2;
		// tct[2] is left at its default 0, which is C_BACKGROUND and so matches "Background" at
		// position 2.
		tct[3] = C_TEXT;
		tct[4] = C_GRID;
		tct[5] = C_LASTMOVE;
		tct[6] = C_GUIDELINE;
		tct[7] = C_REARRANGE;
		return tct;
	}

	/**
	 * Returns colours in the display order of colorNames, unlike setColors, which takes them in C_
	 * index order as boardColors returns them.
	 */
	public Color[] colors() {
		return new Color[] { color[C_PLAYER1], color[C_PLAYER2], color[C_BACKGROUND], color[C_TEXT], color[C_GRID], color[C_LASTMOVE], color[C_GUIDELINE],
				color[C_REARRANGE] };
	}

	/**
	 * A new twelve-slot array in C_ index order; replacing its entries does not change the
	 * canvas's own array.
	 */
	public Color[] boardColors() {
		return color.clone();
	}

	/**
	 * Random integer from a to b inclusive: with a 10 and b 12, 10 + 3*r for r in [0, 1) truncates
	 * to 10, 11 or 12.
	 */
	private int rint2(int a, int b) {
		return (int) (a + (b - a + 1) * Math.random());
	}

	/**
	 * npts random vertices inside the box, joined in the order drawn, so the outline usually
	 * crosses itself.
	 */
	private Polygon randPoly(int left, int right, int top, int bottom, int npts) {
		Polygon ret = new Polygon();
		for (int i = 0; i < npts; i++) {
			ret.addPoint(rint2(left, right), rint2(top, bottom));
		}
		return ret;
	}

	/**
	 * Each call makes a new random shape, and setUp calls this through computeTurnIndicator, so
	 * the indicator's shape also changes on every resize.
	 */
	public void setTurnIndicator(int turn) {
		iturn = turn;
		tiPoly = randPoly(tiLeft, tiRight, tiTop, tiBottom, 17);
	}

	public void setWinIndicator(int winState) {
		iwin = winState;
	}

	public void setRearrangeIndicator(boolean rearrange) {
		rearrangeMode = rearrange;
	}

	private Font[] font = new Font[5];

	public void setHoleSize(double size) {
		holeSize = size;
	}

	public double getHoleSize() {
		return holeSize;
	}

	/**
	 * Picks the largest plain SansSerif size from 24 down to 6 whose ascent fits targetAscent; if
	 * none fits, the loop leaves ps at 5 and that size is used. A bold Serif font six points
	 * larger goes in font[1] for the text next-move marks, and hfm holds the metrics that index-0
	 * symbols centre themselves by.
	 */
	private void setBoardFont(int targetAscent) {
		int ps;

		for (ps = 24; ps >= 6; ps--) {
			if (offg.getFontMetrics(new Font("SansSerif", Font.PLAIN, ps)).getAscent() <= targetAscent) {
				break;
			}
		}
		offg.setFont(new Font("SansSerif", Font.PLAIN, ps));
		font[1] = new Font("Serif", Font.BOLD, ps + 6);
		hfm = offg.getFontMetrics();
		hfAscent = hfm.getAscent();
	}

	/**
	 * Every shape whose size is recomputed on resize; setUp calls setScale on each. asymbols
	 * caches one Asymbol per string.
	 */
	private Vector scaleDrawables = new Vector();
	private Hashtable asymbols = new Hashtable();

	private Asymbol getAsymbol(String str) {
		Object o = asymbols.get(str);
		Asymbol asym;

		if (o == null) {
			asym = new Asymbol(str);
			// Before setUp gridx is 0 and hfm is unset, so scaling is skipped. setUp rescales every
			// symbol through scaleDrawables. Each distinct string gets one shared Asymbol.
			if (gridx != 0) {
				asym.setScale(gridx);
			}
			asymbols.put(str, asym);
			scaleDrawables.addElement(asym);
			return asym;
		} else {
			return (Asymbol) o;
		}
	}

	private FontMetrics hfm;
	private int hfAscent;

	/**
	 * Builds each shared shape once; every piece of one kind holds the same object, so one
	 * setScale per object resizes them all.
	 */
	private void initShapes() {
		emptyCircle = new SDCircle(0.25, false);
		scaleDrawables.addElement(emptyCircle);
		filledCircle = new SDCircle(0.25, true);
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

		// Triangle vertices lie at radius r around the centre, 120 degrees apart through sqrt(3)/2
		// and 0.5; the down triangles have their lone vertex at y = +r, and the up triangles at y
		// = -r.
		double sqrt3d2 = Math.sqrt(3) / 2;
		double r1 = 0.42, r2 = 0.21;

		downTriangle1 = new SDPoly(3, new double[] { 0, -sqrt3d2 * r1, sqrt3d2 * r1 },
				new double[] { 1 * r1, -0.5 * r1, -0.5 * r1 }, false);
		scaleDrawables.addElement(downTriangle1);
		downTriangle2 = new SDPoly(3, new double[] { 0, -sqrt3d2 * r2, sqrt3d2 * r2 },
				new double[] { 1 * r2, -0.5 * r2, -0.5 * r2 }, false);
		scaleDrawables.addElement(downTriangle2);
		upTriangle1 = new SDPoly(3, new double[] { 0, sqrt3d2 * r1, -sqrt3d2 * r1 }, new double[] { -1 * r1, 0.5 * r1, 0.5 * r1 }, false);
		scaleDrawables.addElement(upTriangle1);
		upTriangle2 = new SDPoly(3, new double[] { 0, sqrt3d2 * r2, -sqrt3d2 * r2 }, new double[] { -1 * r2, 0.5 * r2, 0.5 * r2 }, false);
		scaleDrawables.addElement(upTriangle2);

		// The compounds are not added to scaleDrawables themselves; the four triangles they
		// contain are.
		doubleDownTriangle = new SDCompound();
		doubleDownTriangle.add(downTriangle1);
		doubleDownTriangle.add(downTriangle2);

		doubleUpTriangle = new SDCompound();
		doubleUpTriangle.add(upTriangle1);
		doubleUpTriangle.add(upTriangle2);

		// one quadrilateral per link direction, each spanning a knight's move
		double w = linkWidth;
		// Each band is built from linkWidth and runs from the post to one knight offset: 0 ends at
		// (2, -1), 1 at (1, -2), 2 at (-1, -2), 3 at (-2, -1), 4 at (-2, 1), 5 at (-1, 2), 6 at
		// (1, 2) and 7 at (2, 1). Each step of one index turns the direction around the post,
		// which the permutation tables below rely on.
		linkSD[7] = new SDPoly(4, new double[] { 0, 0, 2, 2 }, new double[] { w, -w, 1 - w, 1 + w }, true);
		scaleDrawables.addElement(linkSD[7]);
		linkSD[6] = new SDPoly(4, new double[] { w, -w, 1 - w, 1 + w }, new double[] { 0, 0, 2, 2 }, true);
		scaleDrawables.addElement(linkSD[6]);
		linkSD[5] = new SDPoly(4, new double[] { -w, w, -1 + w, -1 - w }, new double[] { 0, 0, 2, 2 }, true);
		scaleDrawables.addElement(linkSD[5]);
		linkSD[4] = new SDPoly(4, new double[] { 0, 0, -2, -2 }, new double[] { w, -w, 1 - w, 1 + w }, true);
		scaleDrawables.addElement(linkSD[4]);
		linkSD[3] = new SDPoly(4, new double[] { 0, 0, -2, -2 }, new double[] { -w, w, -1 + w, -1 - w }, true);
		scaleDrawables.addElement(linkSD[3]);
		linkSD[2] = new SDPoly(4, new double[] { -w, w, -1 + w, -1 - w }, new double[] { 0, 0, -2, -2 }, true);
		scaleDrawables.addElement(linkSD[2]);
		linkSD[1] = new SDPoly(4, new double[] { w, -w, 1 - w, 1 + w }, new double[] { 0, 0, -2, -2 }, true);
		scaleDrawables.addElement(linkSD[1]);
		linkSD[0] = new SDPoly(4, new double[] { 0, 0, 2, 2 }, new double[] { -w, w, -1 + w, -1 - w }, true);
		scaleDrawables.addElement(linkSD[0]);

		// Text forms of the next-move marks, drawn in font[1]; gridx is 0 during construction, so
		// setUp scales them later.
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

	// rows are labelled with numbers, columns with letters (A..Z, then AA, AB, ...)
	private void initGridLabels() {
		byte[] buf1 = new byte[1];
		byte[] buf2 = new byte[2];
		// Each row number goes on both the left (x -1) and right (x bdsize) edge, and each column
		// letter on the top and bottom; both copies share one Asymbol.
		for (int i = 0; i < bdsize; i++) {
			Asymbol asym = getAsymbol(String.valueOf(i + 1));
			boardThings[L_GRIDLABELS].addElement(new BoardThing(asym, C_TEXT, -1, i));
			boardThings[L_GRIDLABELS].addElement(new BoardThing(asym, C_TEXT, bdsize, i));

			// Columns 0 to 25 get one letter and later columns get two: 26 gives "AA", 27 "AB" and
			// 52 "BA".
			if (i < 26) {
				buf1[0] = (byte) ('A' + i);
				asym = getAsymbol(new String(buf1));
			} else {
				int j = i % 26;
				int i0 = (i / 26) - 1;
				buf2[0] = (byte) ('A' + i0);
				buf2[1] = (byte) ('A' + j);
				asym = getAsymbol(new String(buf2));
			}
			boardThings[L_GRIDLABELS].addElement(new BoardThing(asym, C_TEXT, i, -1));
			boardThings[L_GRIDLABELS].addElement(new BoardThing(asym, C_TEXT, i, bdsize));
		}
	}

	private SDCircle emptyCircle, filledCircle;
	private ScaleDrawable lastTurnThing;
	private SDBarCircle barCircle;
	private SDDoubleCircle doubleCircle;
	private SDSmallBarCircle smallBarCircle;
	private SDSesquiCircle sesquiCircle;
	private SDPoly upTriangle1, upTriangle2, downTriangle1, downTriangle2;
	private ScaleDrawable[] linkSD = new ScaleDrawable[8];
	private SDCompound doubleUpTriangle, doubleDownTriangle;
	private Asymbol twas_equal, twas_question, twas_plus, twas_minus;

	// initially no rotations
	private int[] linkPerm = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Direction maps for linkPerm. flp mirrors across the main diagonal, swapping 0 and 5, 1 and
	 * 4, 2 and 3, and 6 and 7, so (2, -1) becomes (-1, 2). r90lp adds 2 mod 8, and r180lp adds 4
	 * mod 8.
	 */
	private int[] flp = new int[] { 5, 4, 3, 2, 1, 0, 7, 6 };
	private int[] r90lp = new int[] { 2, 3, 4, 5, 6, 7, 0, 1 };
	private int[] r180lp = new int[] { 4, 5, 6, 7, 0, 1, 2, 3 };

	/**
	 * In NM_TEXT style each next-move kind maps to a text mark, and to a shape otherwise; in text
	 * mode win and favourable share "+", and lose and unfavourable share "-".
	 */
	private ScaleDrawable unknownNextShape() {
		if (nextMoveStyle == NM_TEXT) {
			return twas_question;
		} else {
			return emptyCircle;
		}
	}

	private ScaleDrawable tieNextShape() {
		if (nextMoveStyle == NM_TEXT) {
			return twas_equal;
		} else {
			return doubleCircle;
		}
	}

	private ScaleDrawable winNextShape() {
		if (nextMoveStyle == NM_TEXT) {
			return twas_plus;
		} else {
			return doubleUpTriangle;
		}
	}

	private ScaleDrawable favNextShape() {
		if (nextMoveStyle == NM_TEXT) {
			return twas_plus;
		} else {
			return upTriangle1;
		}
	}

	private ScaleDrawable loseNextShape() {
		if (nextMoveStyle == NM_TEXT) {
			return twas_minus;
		} else {
			return doubleDownTriangle;
		}
	}

	private ScaleDrawable unfavNextShape() {
		if (nextMoveStyle == NM_TEXT) {
			return twas_minus;
		} else {
			return downTriangle1;
		}
	}

	public final static int NM_DEFAULT = 0;
	public final static int NM_TEXT = 1;

	private int nextMoveStyle = NM_DEFAULT;

	public int getNextMoveStyle() {
		return nextMoveStyle;
	}

	/**
	 * The shape is chosen when a mark is placed, so this affects only marks placed after the call.
	 */
	public void setNextMoveStyle(int style) {
		nextMoveStyle = style;
	}

	private ScaleDrawable postShape() {
		return filledCircle;
	}

	boolean guideLinesOn = true;

	/**
	 * Recomputes the whole layout from the current size. Order matters: the outlines use gridx, ox
	 * and oy, and setBoardFont must set hfm before the loop rescales the Asymbols that measure
	 * with it.
	 */
	private void setUp() {
		Dimension dd;

		dd = getSize();
		width = dd.width;
		height = dd.height;

		// getSize can be zero before the component is laid out, so a 220 x 140 default is used
		// then.
		if (width <= 0) {
			width = 220;
		}
		if (height <= 0) {
			height = 140;
		}
		offimage = ack.createImage(width, height);
		offg = offimage.getGraphics();

		// The spacing is the smaller of two fits. The height holds bdsize + 2.6 spacings, with
		// room for labels above and below, and the width holds bdsize + 2 plus a quarter board for
		// the indicators on the right. For 400 x 360 and bdsize 24, 360 / 26.6 = 13.5 and 400 / 32
		// = 12.5, so gridx is 12.
		double gx1 = (height) / ((double) bdsize + 2.6);
		double gx2 = (width) / ((double) bdsize + 2.0 + 0.25 * bdsize);
		if (gx1 > gx2) {
			gx1 = gx2;
		}
		gridx = (int) (gx1);
		// Centres the board together with the quarter-board indicator strip; with the numbers
		// above, ox = (400 - 29 * 12) / 2 = 26 and oy = (360 - 23 * 12) / 2 = 42.
		ox = (int) ((width - (bdsize - 1. + 0.25 * bdsize) * gridx) / 2.);
		oy = (height - (bdsize - 1) * gridx) / 2;

		computeGoallines();
		computeGuidelines();
		computeTurnIndicator();
		computeWinIndicator();

		// The base font's ascent targets 0.6 of the spacing, which is 7 pixels when gridx is 12.
		setBoardFont((int) (.6 * gridx));

		for (int i = 0; i < scaleDrawables.size(); i++) {
			((ScaleDrawable) scaleDrawables.elementAt(i)).setScale(gridx);
		}
	}

	// override update: we don't need to clear a region since
	// we repaint everything.
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Redraws everything from scratch on each call: background, untransformed outlines, holes and
	 * indicators, then each visible layer in index order.
	 */
	public void paint(Graphics g) {
		offg.setColor(color[C_BACKGROUND]);
		offg.fillRect(0, 0, width, height);

		drawGoalLines();
		drawGuideLines();
		drawGrid();
		drawTurnIndicator();
		drawWinIndicator();
		for (int i = 0; i < nlayers; i++) {
			if (layerMask[i]) {
				Vector layer = boardThings[i];
				for (int j = 0; j < layer.size(); j++) {
					BoardThing bt = (BoardThing) layer.elementAt(j);
					offg.setColor(color[bt.icolor]);
					int hx = ctx(bt.bx, bt.by);
					int hy = cty(bt.bx, bt.by);
					// The display grid position times the spacing, plus the origin, gives the
					// hole's pixel centre, which is passed to the drawable.
					bt.dthing.draw(offg, ox + gridx * hx, oy + gridx * hy);
				}
			}
		}
		g.drawImage(offimage, 0, 0, null); // off-screen buffer
	}

	// Poly for drawing the turn indicator
	private Polygon tiPoly;
	private int tiLeft, tiRight, tiTop, tiBottom;

	/**
	 * In rearrange mode the indicator takes C_REARRANGE instead of the current player's colour.
	 */
	private void drawTurnIndicator() {
		if (rearrangeMode) {
			offg.setColor(color[C_REARRANGE]);
		} else {
			offg.setColor(color[iturn]);
		}
		offg.fillPolygon(tiPoly);
	}

	/**
	 * Player 1 gets the vertical bar and player 2 the horizontal one unless flipped is set, which
	 * swaps them in step with the goal-line colours.
	 */
	private void drawWinIndicator() {
		if (iwin == 1) {
			offg.setColor(color[C_PLAYER1]);
			offg.fillPolygon(flipped ? hWinPoly : vWinPoly);
		} else if (iwin == 2) {
			offg.setColor(color[C_PLAYER2]);
			offg.fillPolygon(flipped ? vWinPoly : hWinPoly);
		} else if (iwin == 3) {
			offg.setColor(color[C_PLAYER1]);
			offg.drawPolygon(flipped ? hWinPoly : vWinPoly);
		} else if (iwin == 4) {
			offg.setColor(color[C_PLAYER2]);
			offg.drawPolygon(flipped ? vWinPoly : hWinPoly);
		}
	}

	/**
	 * Holes are drawn straight from ox and oy without ctx or cty; the hole pattern, with its four
	 * corners left out, looks the same under every flip and rotation.
	 */
	private void drawGrid() {
		offg.setColor(color[C_GRID]);
		int bsm1 = bdsize - 1;
		// The dot radius is holeSize times the spacing, truncated: 0.14 * 12 = 1.68 gives 1, so
		// each hole is a 3-pixel oval.
		int rad = (int) (gridx * holeSize);
		int rad2 = 2 * rad;
		for (int gx = 0; gx < bdsize; gx++) {
			int xx = ox + gx * gridx - rad;
			for (int gy = 0; gy < bdsize; gy++) {
				if ((gx == 0 || gx == bsm1) && (gy == 0 || gy == bsm1)) {
					continue;
				}
				offg.fillOval(xx, oy + gridx * gy - rad, rad2 + 1, rad2 + 1);
			}
		}
	}

	/**
	 * Corner points in pixels of four thin bars between the outer two rows and columns;
	 * computeGoallines fills them.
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
	 * The goal lines are not transformed either, so flipped decides which player's colour goes on
	 * the top and bottom bars.
	 */
	public void drawGoalLines() {
		offg.setColor(color[flipped ? C_PLAYER2 : C_PLAYER1]);
		offg.fillPolygon(goallinetopx, goallinetopy, 4);
		offg.fillPolygon(goallinebotx, goallineboty, 4);
		offg.setColor(color[flipped ? C_PLAYER1 : C_PLAYER2]);
		offg.fillPolygon(goallineleftx, goallinelefty, 4);
		offg.fillPolygon(goallinerightx, goallinerighty, 4);
	}

	/**
	 * End points in pixels of eight guide lines, filled by computeGuidelines.
	 */
	private int[] guidelinex1 = new int[8];
	private int[] guideliney1 = new int[8];
	private int[] guidelinex2 = new int[8];
	private int[] guideliney2 = new int[8];

	public void drawGuideLines() {
		if (!guideLinesOn) {
			return;
		}
		offg.setColor(color[C_GUIDELINE]);
		for (int i = 0; i < 8; i++) {
			offg.drawLine(guidelinex1[i], guideliney1[i], guidelinex2[i], guideliney2[i]);
		}
	}

	/**
	 * Both values are in grid units. linkWidth is read once, in initShapes, while holeSize is read
	 * by drawGrid on every paint, so setHoleSize shows on the next repaint.
	 */
	private double linkWidth = 0.125;
	private double holeSize = 0.14;

	public Dimension getPreferredSize() {
		return new Dimension(400, 360);
	}

	public Dimension getMinimumSize() {
		return new Dimension(80, 80);
	}

	/**
	 * Each size change rebuilds the buffer and the layout through setUp.
	 */
	public void setSize(int x, int y) {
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

	public void addTwixtMouseListener(TwixtMouseListener listener) {
		listeners.addElement(listener);
	}

	public void removeTwixtMouseListener(TwixtMouseListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Grid to display column through the current transform; with the identity it returns x
	 * unchanged.
	 */
	private int ctx(int x, int y) {
		return ctxx * x + ctxy * y + ctxc;
	}

	private int cty(int x, int y) {
		return ctyx * x + ctyy * y + ctyc;
	}

	// flipping swaps the x and y board coordinates.

	public void flipBoard() {
		// Swapping the x and y rows of the transform transposes the display; the flag and the link
		// permutation change with it.
		flipped = !flipped;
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

		// linkPerm is updated in place by composing with flp, so earlier turns are kept: from the
		// start, one flip leaves 5 in entry 0.
		for (int i = 0; i < 8; i++) {
			linkPerm[i] = flp[linkPerm[i]];
		}
	}

	/**
	 * Maps each display position p to bdsize - 1 - p on both axes; from the identity with bdsize
	 * 24, hole (0, 0) shows at (23, 23).
	 */
	public void rotateBoard180() {
		int nxx = -ctxx;
		int nxy = -ctxy;
		int nxc = bdsize - 1 - ctxc;
		int nyx = -ctyx;
		int nyy = -ctyy;
		int nyc = bdsize - 1 - ctyc;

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
		// Display (x, y) becomes (y, bdsize - 1 - x), so from the identity with bdsize 24, hole
		// (0, 0) shows at (0, 23). The goal lines are drawn untransformed, so a quarter turn swaps
		// which player owns which pair, and flipped is toggled to match.
		flipped = !flipped;
		int nxx = ctyx;
		int nxy = ctyy;
		int nxc = ctyc;
		int nyx = -ctxx;
		int nyy = -ctxy;
		int nyc = -ctxc + (bdsize - 1);

		ctxx = nxx;
		ctxy = nxy;
		ctxc = nxc;
		ctyx = nyx;
		ctyy = nyy;
		ctyc = nyc;

		// now apply link perm
		for (int i = 0; i < 8; i++) {
			linkPerm[i] = r90lp[linkPerm[i]];
		}
	}

	/**
	 * Moves the label pieces in grid space, either by a transpose or by a reflection across the
	 * other diagonal. The choice comes from the current transform offsets, so the result depends
	 * on whether this is called before or after flipBoard.
	 */
	public void flipGridLabels() {
		Vector glv = boardThings[L_GRIDLABELS];
		for (int i = 0; i < glv.size(); i++) {
			BoardThing bt = (BoardThing) glv.elementAt(i);
			if (ctxc == ctyc) { // transpose
				int tx = bt.bx;
				bt.bx = bt.by;
				bt.by = tx;
			} else { // flip across 135 axis
				// With bdsize 24, a row label at (-1, 5) moves to (18, 24).
				int tx = bt.bx;
				bt.bx = bdsize - 1 - bt.by;
				bt.by = bdsize - 1 - tx;
			}
		}
	}

	/**
	 * Reflects every label through the board centre; with bdsize 24, (-1, 5) becomes (24, 18).
	 */
	public void rotateGridLabels180() {
		Vector glv = boardThings[L_GRIDLABELS];
		for (int i = 0; i < glv.size(); i++) {
			BoardThing bt = (BoardThing) glv.elementAt(i);
			bt.bx = bdsize - 1 - bt.bx;
			bt.by = bdsize - 1 - bt.by;
		}
	}

	/**
	 * The sign of the transform's determinant picks the turn: if positive, (x, y) goes to (y, max
	 * - x), otherwise the turn goes the other way.
	 */
	public void rotateGridLabels90() {
		Vector glv = boardThings[L_GRIDLABELS];
		for (int i = 0; i < glv.size(); i++) {
			BoardThing bt = (BoardThing) glv.elementAt(i);
			if (ctxx * ctyy - ctxy * ctyx > 0) {
				int tx = bt.bx;
				bt.bx = bt.by;
				bt.by = bdsize - 1 - tx;
			} else { // (x,y) -> (max-y,x)
				int tx = bt.bx;
				bt.bx = bdsize - 1 - bt.by;
				bt.by = tx;
			}
		}
	}

	public void setGridLabels(boolean show) {
		layerMask[L_GRIDLABELS] = show;
	}

	public void setGuideLines(boolean show) {
		guideLinesOn = show;
	}

	/**
	 * i is a C_ index; any of the twelve slots can be set.
	 */
	public void setColor(Color c, int i) {
		color[i] = c;
	}

	/**
	 * Copies at most eight colours by C_ index, in boardColors order rather than colors() order.
	 */
	public void setColors(Color[] newColors) {
		int count = 8 < newColors.length ? 8 : newColors.length;
		for (int i = 0; i < count; i++) {
			color[i] = newColors[i];
		}
	}

	/**
	 * Posts, links, marks, annotations and move numbers are removed, and numbering restarts at 1.
	 */
	public void clearAll() { // Clear all but grid labels
		for (int i = 0; i < nlayers; i++) {
			if (i != L_GRIDLABELS) {
				boardThings[i].removeAllElements();
			}
		}
		imove = 0;
	}

	public void clearAnnotations() {
		boardThings[L_NEXTMOVES].removeAllElements();
		boardThings[L_ANNOTATIONS].removeAllElements();
	}

	public void placePost(int hx, int hy, int icolor) {
		// The counter goes up first, so the third post on the board is labelled "3". Posts and
		// move numbers are appended in step, which removeLastPost relies on.
		imove++;
		boardThings[L_POSTS].addElement(new BoardThing(postShape(), icolor, hx, hy));
		boardThings[L_MOVENUMBERS].addElement(new BoardThing(getAsymbol(String.valueOf(imove)), C_TEXT, hx, hy));
	}

	public void placeLink(int hx, int hy, int ilink, int icolor) {
		// The link is drawn through an SDRedir over the shared linkSD shapes and linkPerm with the
		// stored direction, while hit testing uses the raw ilink.
		boardThings[L_LINKS].addElement(new LinkBoardThing(new SDRedir(linkSD, linkPerm, ilink), icolor, hx, hy, ilink));
	}

	public void placeString(int hx, int hy, String text) {
		boardThings[L_ANNOTATIONS].addElement(new BoardThing(getAsymbol(text), C_TEXT, hx, hy));
	}

	/**
	 * Removes the newest post and its move number together; on an empty list nothing happens.
	 */
	public void removeLastPost() {
		Vector v = boardThings[L_POSTS];
		if (v.size() > 0) {
			v.removeElementAt(v.size() - 1);
			Vector w = boardThings[L_MOVENUMBERS];
			w.removeElementAt(w.size() - 1);
			imove--;
		}
	}

	public void removeLink(int px, int py, int ilink) {
		Vector lv = boardThings[L_LINKS];
		// The newest link is checked first; otherwise the earlier links are scanned and only the
		// first match is removed. No match leaves the list unchanged.
		int sm1 = lv.size() - 1;
		if (sm1 < 0) {
			return;
		}
		LinkBoardThing lbt = (LinkBoardThing) lv.elementAt(sm1);
		if (lbt.bx == px && lbt.by == py && lbt.ilink == ilink) {
			lv.removeElementAt(sm1);
		} else {
			for (int i = 0; i < sm1; i++) {
				LinkBoardThing lbt2 = (LinkBoardThing) lv.elementAt(i);
				if (lbt2.bx == px && lbt2.by == py && lbt2.ilink == ilink) {
					lv.removeElementAt(i);
					return;
				}
			}
		}
	}

	public void removeAllPieces() {
		boardThings[L_POSTS].removeAllElements();
		boardThings[L_LINKS].removeAllElements();
		boardThings[L_MOVENUMBERS].removeAllElements();
		imove = 0;
	}

	public void placeUnknownNext(int hx, int hy, int icolor) {
		boardThings[L_NEXTMOVES].addElement(new BoardThing(unknownNextShape(), icolor, hx, hy));
	}

	public void placeTieNext(int hx, int hy, int icolor) {
		boardThings[L_NEXTMOVES].addElement(new BoardThing(tieNextShape(), icolor, hx, hy));
	}

	public void placeWinNext(int hx, int hy, int icolor) {
		boardThings[L_NEXTMOVES].addElement(new BoardThing(winNextShape(), icolor, hx, hy));
	}

	public void placeFavNext(int hx, int hy, int icolor) {
		boardThings[L_NEXTMOVES].addElement(new BoardThing(favNextShape(), icolor, hx, hy));
	}

	public void placeLoseNext(int hx, int hy, int icolor) {
		boardThings[L_NEXTMOVES].addElement(new BoardThing(loseNextShape(), icolor, hx, hy));
	}

	public void placeUnfavNext(int hx, int hy, int icolor) {
		boardThings[L_NEXTMOVES].addElement(new BoardThing(unfavNextShape(), icolor, hx, hy));
	}

	/**
	 * Goes in the annotations layer, so clearAnnotations removes it as well as clearAll.
	 */
	public void placeLastMoveThing(int hx, int hy) {
		boardThings[L_ANNOTATIONS].addElement(new BoardThing(lastTurnThing, C_LASTMOVE, hx, hy));
	}

	public void removeNextMoves() {
		boardThings[L_NEXTMOVES].removeAllElements();
	}

	private void computeTurnIndicator() {
		// A box to the right of the board, from 1.1 to 1.2 board widths across and 0.1 to 0.35
		// down. With gridx 12, ox 26 and bdsize 24 it spans x 342 to 371, inside the 400-pixel
		// width.
		tiLeft = (int) (ox + (1.1 * bdsize) * gridx);
		tiRight = (int) (ox + (1.2 * bdsize) * gridx);
		tiTop = (int) (oy + (0.1 * bdsize) * gridx);
		tiBottom = (int) (oy + (0.35 * bdsize) * gridx);
		setTurnIndicator(iturn);
	}

	private Polygon vWinPoly, hWinPoly;

	private void computeWinIndicator() {
		int[] xxv, yyv;
		int[] xxh, yyh;
		// Both bars are centred on the same point, bdsize + 0.5 + 0.125 * bdsize spacings across
		// and 0.8 board down; the vertical bar is 0.05 board wide and 0.2 tall, and the horizontal
		// bar the reverse.
		xxv = new int[] { (int) (ox + (bdsize + 0.5 + 0.10 * bdsize) * gridx),
				(int) (ox + (bdsize + 0.5 + 0.10 * bdsize) * gridx), (int) (ox + (bdsize + 0.5 + 0.15 * bdsize) * gridx),
				(int) (ox + (bdsize + 0.5 + 0.15 * bdsize) * gridx) };
		yyv = new int[] { (int) (oy + 0.7 * bdsize * gridx), (int) (oy + 0.9 * bdsize * gridx), (int) (oy + 0.9 * bdsize * gridx),
				(int) (oy + 0.7 * bdsize * gridx) };
		vWinPoly = new Polygon(xxv, yyv, 4);
		xxh = new int[] { (int) (ox + (bdsize + 0.5 + 0.025 * bdsize) * gridx), (int) (ox + (bdsize + 0.5 + 0.225 * bdsize) * gridx),
				(int) (ox + (bdsize + 0.5 + 0.225 * bdsize) * gridx), (int) (ox + (bdsize + 0.5 + 0.025 * bdsize) * gridx) };
		yyh = new int[] { (int) (oy + 0.825 * bdsize * gridx), (int) (oy + 0.825 * bdsize * gridx), (int) (oy + 0.775 * bdsize * gridx),
				(int) (oy + 0.775 * bdsize * gridx) };
		hWinPoly = new Polygon(xxh, yyh, 4);
	}

	private void computeGoallines() {
		// All in integer pixels: with gridx 12 the top bar starts 8 pixels in and spans y from oy
		// + 4 to oy + 7, between rows 0 and 1.
		goallinetopx[0] = ox + 2 * gridx / 3;
		goallinetopy[0] = oy + 2 * gridx / 5;
		goallinetopx[1] = ox + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallinetopy[1] = oy + 2 * gridx / 5;
		goallinetopx[2] = ox + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallinetopy[2] = oy + 3 * gridx / 5;
		goallinetopx[3] = ox + 2 * gridx / 3;
		goallinetopy[3] = oy + 3 * gridx / 5;

		goallinebotx[0] = ox + 2 * gridx / 3;
		goallineboty[0] = oy + (bdsize - 2) * gridx + 2 * gridx / 5;
		goallinebotx[1] = ox + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallineboty[1] = oy + (bdsize - 2) * gridx + 2 * gridx / 5;
		goallinebotx[2] = ox + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallineboty[2] = oy + (bdsize - 2) * gridx + 3 * gridx / 5;
		goallinebotx[3] = ox + 2 * gridx / 3;
		goallineboty[3] = oy + (bdsize - 2) * gridx + 3 * gridx / 5;

		goallinelefty[0] = oy + 2 * gridx / 3;
		goallineleftx[0] = ox + 2 * gridx / 5;
		goallinelefty[1] = oy + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallineleftx[1] = ox + 2 * gridx / 5;
		goallinelefty[2] = oy + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallineleftx[2] = ox + 3 * gridx / 5;
		goallinelefty[3] = oy + 2 * gridx / 3;
		goallineleftx[3] = ox + 3 * gridx / 5;

		goallinerighty[0] = oy + 2 * gridx / 3;
		goallinerightx[0] = ox + (bdsize - 2) * gridx + 2 * gridx / 5;
		goallinerighty[1] = oy + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallinerightx[1] = ox + (bdsize - 2) * gridx + 2 * gridx / 5;
		goallinerighty[2] = oy + (bdsize - 1) * gridx - 2 * gridx / 3;
		goallinerightx[2] = ox + (bdsize - 2) * gridx + 3 * gridx / 5;
		goallinerighty[3] = oy + +2 * gridx / 3;
		goallinerightx[3] = ox + (bdsize - 2) * gridx + 3 * gridx / 5;
	}

	private void computeGuidelines() {
		int bd2 = bdsize / 2;
		int bp = 2 * bd2;

		// top left
		guidelinex1[0] = ox + gridx;
		guideliney1[0] = oy + gridx;
		guidelinex2[0] = ox + bd2 * gridx;
		guideliney2[0] = oy + (bp - 1) * gridx;
		guidelinex1[1] = ox + gridx;
		guideliney1[1] = oy + gridx;
		guidelinex2[1] = ox + (bp - 1) * gridx;
		guideliney2[1] = oy + bd2 * gridx;

		// bottom right
		guidelinex1[2] = ox + (bdsize - 2) * gridx;
		guideliney1[2] = oy + (bdsize - 2) * gridx;
		// With bdsize 24, these two lines run from (22, 22) to (11, 0) and to (0, 11).
		guidelinex2[2] = ox + (bdsize - 1 - bd2) * gridx;
		guideliney2[2] = oy + (bdsize - bp) * gridx;
		guidelinex1[3] = ox + (bdsize - 2) * gridx;
		guideliney1[3] = oy + (bdsize - 2) * gridx;
		guidelinex2[3] = ox + (bdsize - bp) * gridx;
		guideliney2[3] = oy + (bdsize - 1 - bd2) * gridx;

		// top right and bottom left: lines 0-3 mirrored left to right
		guidelinex1[6] = ox + gridx;
		guideliney1[4] = oy + gridx;
		guidelinex2[6] = ox + bd2 * gridx;
		guideliney2[4] = oy + (bp - 1) * gridx;
		guidelinex1[7] = ox + gridx;
		guideliney1[5] = oy + gridx;
		guidelinex2[7] = ox + (bp - 1) * gridx;
		guideliney2[5] = oy + bd2 * gridx;

		guidelinex1[4] = ox + (bdsize - 2) * gridx;
		guideliney1[6] = oy + (bdsize - 2) * gridx;
		guidelinex2[4] = ox + (bdsize - 1 - bd2) * gridx;
		guideliney2[6] = oy + (bdsize - bp) * gridx;
		guidelinex1[5] = ox + (bdsize - 2) * gridx;
		guideliney1[7] = oy + (bdsize - 2) * gridx;
		guidelinex2[5] = ox + (bdsize - bp) * gridx;
		guideliney2[7] = oy + (bdsize - 1 - bd2) * gridx;
	}
}
