/*
 * Draws a hexagonal board of bdsize by bdsize pointy-topped hexes on an AWT canvas,
 * double-buffered through an offscreen image that paint fills and then copies to the screen in one
 * step. setUp recomputes every pixel measure (hex size, origin, grid lines, goal edges, turn and
 * win indicators, font) whenever the size changes, then rescales every registered ScaleDrawable.
 * Board contents are BoardThing entries in six layer vectors, each pairing a shared shape with a
 * color slot and a logical hex coordinate. The integer map in ctx/cty turns logical coordinates
 * into displayed ones for painting and turns clicked hexes back into logical ones, and flipBoard
 * and rotateBoard change only that map. Mouse presses are converted to hex coordinates and passed
 * to every registered HexMouseListener.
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
import scaleDrawable.SDDoubleCircle;
import scaleDrawable.SDPoly;
import scaleDrawable.SDSesquiCircle;
import scaleDrawable.SDSmallBarCircle;
import scaleDrawable.ScaleDrawable;

public class HexBoardCanvas3 extends Canvas
{
    private static final long serialVersionUID = 1L;

    // master parameters
    private int bdsize;
    /**
     * Half a hex's width in pixels, set by setUp; hex centers step 2*aa along a row and each row
     * starts aa further right.
     */
    private int aa;
    /**
     * Half a hex's side length, so rows step 3*bb down; after truncation to int, aa is only
     * roughly sqrt3*bb.
     */
    private int bb;
    private double sqrt3 = Math.sqrt(3.0);

    private int width;
    private int height;
    /**
     * Pixel center of the displayed hex (0,0); every other hex center is ox+2*aa*hx+aa*hy,
     * oy+3*bb*hy.
     */
    private int ox;
    private int oy;
    /**
     * Offscreen graphics that all draw methods write to; it is replaced on each setUp, so nothing
     * may keep an old reference.
     */
    private Graphics offg;
    private Image offimage;
    /**
     * Component used only to create the offscreen image in setUp.
     */
    private Component ack;

    /**
     * One zigzag polyline per row boundary (bdsize+1 of them), each tracing the upper vertex and
     * upper-left vertex of every hex in that row.
     */
    private int[][] wigglex;
    private int[][] wiggley;
    /**
     * Endpoints of the remaining straight segments, bdsize+2 per row, indexed hy*(bdsize+2)+k.
     */
    private int[] vlinetopx, vlinetopy, vlinebotx, vlineboty;
    private int[] goallinetopx, goallinetopy, goallinebotx, goallineboty;
    private int[] goallineleftx, goallinelefty, goallinerightx, goallinerighty;

    Vector listeners = new Vector();

    // color stuff
    private Color[] color;
    /**
     * Slots in the color array; BoardThing.icolor and iturn are read as indices into the same
     * array.
     */
    public static int GRID = 3;
    public static int BACKGROUND = 0;
    public static int PLAYER1 = 1;
    public static int PLAYER2 = 2;
    public static int TEXT = 4;
    public static int LASTMOVE = 5;

    // hexcoord transformations
    private int ctxx = 1;
    /**
     * Together with ctxx these six ints form an integer affine map from logical to displayed hex
     * coordinates, starting as the identity.
     */
    private int ctxy = 0;
    private int ctxc = 0;
    private int ctyx = 0;
    private int ctyy = 1;
    private int ctyc = 0;
    private boolean flipped = false;

    // win indicator
    private int iwin = 0;
    /**
     * Win markers for the two edge directions; drawWinIndicator picks one per player depending on
     * flipped.
     */
    private Polygon hWinPoly;
    private Polygon vWinPoly;

    private int imove = 0; // move counter
    private int iturn = 1; // player to move indicator

    /**
     * paint walks the layers in index order, so a higher layer is drawn over a lower one.
     */
    private int nlayers = 6; // nr of layers of things to display on board
    private Vector[] boardThings = new Vector[nlayers];
    /**
     * Only layers whose flag is true are painted; their contents are kept either way.
     */
    private boolean[] layerMask = new boolean[nlayers];

    /**
     * Layer indices into boardThings.
     */
    public static int PIECES = 0;
    public static int NEXTMOVES = 1;
    public static int ANNOTATIONS = 2;
    public static int GRIDLABELS = 3;
    public static int MOVENUMBERS = 4;

    // ScaleDrawable stuff

    private Vector scaleDrawables = new Vector();  
    /**
     * Maps each string to one shared Asymbol, so repeated labels reuse a single scaled instance.
     */
    private Hashtable asymbols = new Hashtable();
    private boolean nonFunkyHexes;
    private int hfAscent;
    private FontMetrics hfm;

    private SDCircle emptyCircle;
    private SDCircle filledCircle;
    private ScaleDrawable lastTurnThing;
    private SDBarCircle barCircle;
    private SDDoubleCircle doubleCircle;
    private SDSmallBarCircle smallBarCircle;
    private SDSesquiCircle sesquiCircle;
    
    /**
     * Pool of random polygons that pieces pick from when nonFunkyHexes is false.
     */
    private ScaleDrawable[] pieceShapes;
    private int nPieceShapes;

    /**
     * Pixel box inside which the random turn-indicator polygon is built.
     */
    private int tiLeft, tiRight, tiTop, tiBottom; // extent of turn indicator.
    private Polygon tiPoly; // current turn indicator, without color.

    /**
     * Order matters here: shapes and grid labels must be registered before setUp so its scale loop
     * sizes them.
     */
    public HexBoardCanvas3(int bs,Component ackp)
    {
        super();
        bdsize = bs;
        ack = ackp;

        color = new Color[12];
        color[PLAYER1] = new Color(75,152,230);
        color[PLAYER2] = new Color(55,203,55);
        color[GRID] = new Color(0,0,0);
        color[TEXT] = new Color(0,0,0);
        color[BACKGROUND] = new Color(234,234,234);
        color[LASTMOVE] = new Color(190,190,20);

        for(int i=0; i<nlayers; i++) {
            boardThings[i] = new Vector();
            layerMask[i] = true;
        }
        // Move numbers and grid labels exist from the start but are hidden until enabled.
        layerMask[MOVENUMBERS] = false;
        layerMask[GRIDLABELS] = false;

        nonFunkyHexes = false;
        initShapes();
        initGridLabels();

        setUp();

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e)
            {
                // Hex coordinates arrive already mapped through the current flip/rotate state,
                // i.e. as logical coordinates.
                intPt ph = ptToHex(e.getX(),e.getY());
                HexMouseEvent hme = new HexMouseEvent(this,ph.x,ph.y,e);

                for(int i=0; i<listeners.size(); i++)
                    ((HexMouseListener) listeners.elementAt(i)).hexMousePressed(hme);
            }
        });
    }

    public String[] colorNames()
    {
        return new String[] { "Player 1", "Player 2", "Background", "Text", "Grid", "Last Move Thing" };
    }

    /**
     * Gives, for each name in colorNames, the color slot it edits; colors() returns the colors in
     * this same order.
     */
    public int[] colorIDs()
    {
        int[] ret = new int[6];

        ret[0] = 1;
        ret[1] = 2;
        // ret[2] stays 0, the background
        ret[3] = 4;
        ret[4] = 3;
        ret[5] = 5;

        return ret;
    }

    public Color[] colors()
    {
        Color[] ret = new Color[6];

        ret[0] = color[1];
        ret[1] = color[2];
        ret[2] = color[0];
        ret[3] = color[4];
        ret[4] = color[3];
        ret[5] = color[5];

        return ret;
    }

    // clone the colors
    public Color[] boardColors()
    {
        // A new array of all twelve slots; the Color objects themselves are shared.
        return color.clone();
    }

    private int rint2(int low, int high) {
        // Uniform integer from low to high inclusive, e.g. low 3, high 5 gives 3 + (int)(3*r) with
        // r in [0,1), so 3, 4 or 5.
        return (int)(low + (high-low+1)*Math.random());
    }

    private Polygon randPoly(int left, int right, int top, int bottom,int npts)
    {
        Polygon ret = new Polygon();
        for(int i=0; i<npts; i++)
            ret.addPoint(rint2(left,right), rint2(top,bottom));
        return ret;
    }

    public void setTurnIndicator(int it)
    {
        iturn = it;
        // A new random shape is made on every call, even when the player is unchanged.
        tiPoly = randPoly(tiLeft, tiRight, tiTop, tiBottom, 17);
    }

    /**
     * 1 and 2 fill a player's marker, 3 and 4 only outline it, and any other value draws none.
     */
    public void setWinIndicator(int iw)
    {
        iwin = iw;
    }

    private void setHexFont(int targetAscent) {
        int ps;
        // Steps down from 24 points to the first size whose ascent fits; if even 6 is too tall the
        // loop exits with 5, which is then used.
        for (ps = 24; ps>=6 && (offg.getFontMetrics(new Font("SansSerif",Font.PLAIN,ps))).getAscent() > targetAscent; ps--) {}
        offg.setFont(new Font("SansSerif",Font.PLAIN,ps)); 
        hfm = offg.getFontMetrics();
        hfAscent = hfm.getAscent();
    }

    /**
     * A new symbol is cached and registered in scaleDrawables so every later setUp rescales it.
     */
    private Asymbol getAsymbol(String ss) {
        Object o = asymbols.get(ss);
        if (o==null) {
            Asymbol sym = new Asymbol(ss);
            // Before setUp, aa is 0 and hfm is not yet set, and Asymbol.setScale reads hfm.
            if(aa != 0) // only once the board has been laid out
                sym.setScale(aa);
            asymbols.put(ss,sym);
            scaleDrawables.addElement(sym);
            return sym;
        } else
            return (Asymbol) o;
    }

    /**
     * Every shape goes into scaleDrawables so setUp resizes it; the fractions are sizes relative
     * to that scale.
     */
    private void initShapes() 
    {
        emptyCircle = new SDCircle(0.75,false);
        scaleDrawables.addElement(emptyCircle);

        filledCircle = new SDCircle(0.80,true);
        scaleDrawables.addElement(filledCircle);

        barCircle = new SDBarCircle(0.75);
        scaleDrawables.addElement(barCircle);

        smallBarCircle = new SDSmallBarCircle(0.75,0.33333);
        scaleDrawables.addElement(smallBarCircle);

        doubleCircle = new SDDoubleCircle(0.75,0.45);
        scaleDrawables.addElement(doubleCircle);

        sesquiCircle = new SDSesquiCircle(0.75,0.45);
        scaleDrawables.addElement(sesquiCircle);

        // last turn thing
        lastTurnThing = new SDCircle(0.30,true);
        scaleDrawables.addElement(lastTurnThing);
        
        initPieceShapes(12);
    }

    /** Adds the row and column labels around the board.
     */
    private void initGridLabels() {
        // add  grid labels 
        byte[] buf1 = new byte[1];
        // Numbers sit just outside the board at hx -1 and bdsize beside each row, letters at hy -1
        // and bdsize beside each column, all in logical coordinates.
        for(int i=0; i<bdsize; i++){
            Asymbol nn = getAsymbol((i+1)+"");
            boardThings[GRIDLABELS].addElement(new BoardThing(nn,TEXT,-1,i));
            boardThings[GRIDLABELS].addElement(new BoardThing(nn,TEXT,bdsize,i));
            buf1[0] = (byte)('A'+i);
            Asymbol ll = getAsymbol(new String(buf1));
            boardThings[GRIDLABELS].addElement(new BoardThing(ll,TEXT,i,-1));
            boardThings[GRIDLABELS].addElement(new BoardThing(ll,TEXT,i,bdsize));
        }
    }
    
    private ScaleDrawable unknownNextShape()
    {
        return emptyCircle;
    }

    private ScaleDrawable winNextShape()
    {
        return doubleCircle;
    }

    private ScaleDrawable favNextShape()
    {
        return sesquiCircle;
    }

    private ScaleDrawable loseNextShape()
    {
        return barCircle;
    }

    private ScaleDrawable unfavNextShape()
    {
        return smallBarCircle;
    }

    /**
     * The shape is chosen once when a piece is placed, so a piece keeps its look across repaints.
     */
    private ScaleDrawable pieceShape() 
    {
        if(nonFunkyHexes)
            return filledCircle;
        
        return this.pieceShapes[(int)(nPieceShapes*Math.random())]; 
    }

    private void initPieceShapes(int nshapes) {
        nPieceShapes = nshapes;
        this.pieceShapes = new ScaleDrawable[nPieceShapes];
        double[] xx = new double[20];
        double[] yy = new double[20];
        double theta,r;
        int nvert;

        for(int i=0; i<nPieceShapes; i++) {
            // Each random polygon has 6, 7 or 8 vertices, well within the 20-slot coordinate
            // buffers.
            nvert = 6 + ((int)(3*Math.random()));
            for(int j=0; j<nvert; j++){
                // Vertex j sits at angle j/nvert of a full turn, jittered by up to a tenth of a
                // step either way, so vertices stay in order.
                theta = (j-.1+.2*Math.random())*2*3.141592654/nvert; 
                // Radius falls in (0.78, 0.89], slightly inside the unit size that the scale maps
                // to.
                r = .89-.11*Math.random(); 
                xx[j] = r*Math.cos(theta);
                yy[j] = r*Math.sin(theta);
            }
            pieceShapes[i] = new SDPoly(nvert,xx,yy,true);
            scaleDrawables.addElement(this.pieceShapes[i]);
        }
    }

    /**
     * Runs from the constructor and after every size or bounds change, rebuilding all geometry
     * from scratch.
     */
    private void setUp()
    {
        Dimension dd = getSize();
        width = dd.width;
        height = dd.height;
        // A canvas not yet laid out reports zero size, so a default area is used.
        if(width <= 0) width = 500;
        if(height <= 0) height = 300;

        offimage = ack.createImage(width,height);
        offg = offimage.getGraphics();

        // dx is the largest hex width that fits the width, dxp the largest that fits the height,
        // both allowing room for a label ring; the smaller wins. Example: 500x300 with bdsize 11
        // gives dx 26.3 and dxp 25.98, so aa 12, bb 7.
        double dx = width/(1.5*(bdsize+2)-0.5);
        double dxp = height/(sqrt3*0.5*(bdsize+2)+1./(2*sqrt3));

        if(dx>dxp) dx=dxp;

        aa = (int)(dx/2.0);
        bb = (int)(dx/(2*sqrt3));

        // Centers the span between the first and last hex centers; with the example above, ox =
        // (500-360)/2 = 70 and oy = (300-210)/2 = 45.
        ox = (width-(bdsize-1)*aa*3)/2;
        oy = (height-(bdsize-1)*bb*3)/2;

        computeGrid();
        computeGoallines();

        computeTurnIndicator();
        computeWinIndicator();
        
        setHexFont((int) (1.*aa));   // hfAscent will change due to this call.

        // ScaleDrawable stuff
        double scale = (aa < sqrt3*bb) ? aa : sqrt3*bb;

        // This loop must come after setHexFont, because Asymbol.setScale measures text with the
        // new font; scale is the smaller of aa and sqrt3*bb, e.g. 12 for aa 12, bb 7.
        for(int i = 0; i < scaleDrawables.size(); i++) 
            ((ScaleDrawable) scaleDrawables.elementAt(i)).setScale(scale);
    }

    /**
     * The default update clears the canvas before paint; since paint covers the whole area,
     * skipping that clear avoids flicker.
     */
    public void update(Graphics g) { paint(g); }

    /**
     * Draw order sets what overlaps: background, grid, goal edges, indicators, then the enabled
     * layers.
     */
    public void paint(Graphics g)
    {
        offg.setColor(color[BACKGROUND]);
        offg.fillRect(0,0,width,height);

        drawGrid();
        drawGoalLines();

        drawTurnIndicator();
        drawWinIndicator();

        for(int i=0; i<nlayers; i++)
            if(layerMask[i]) {
                Vector layer = boardThings[i];
                for(int j=0; j<layer.size(); j++) {
                    BoardThing bt = (BoardThing) layer.elementAt(j);
                    offg.setColor(color[bt.icolor]);
                    int hx = ctx(bt.hx,bt.hy);
                    int hy = cty(bt.hx,bt.hy);
                    // Coordinates are mapped through ctx/cty first, so flipping or rotating moves
                    // every drawn item without touching the stored data.
                    bt.dthing.draw(offg, ox+2*aa*hx+aa*hy, oy+3*bb*hy);
                }
            }

        // The whole frame appears in one copy, so partial drawing is never shown.
        g.drawImage(offimage,0,0,null);
    }

    private void drawTurnIndicator()
    {
        offg.setColor(color[iturn]);
        offg.fillPolygon(tiPoly);
    }

    /**
     * Player 1 uses the vertical marker and player 2 the horizontal one, swapped while the board
     * is flipped.
     */
    private void drawWinIndicator()
    {
        if(iwin == 1)
            {
                offg.setColor(color[PLAYER1]);
                offg.fillPolygon(flipped ? hWinPoly : vWinPoly);
            }
        else if(iwin == 2)
            {
                offg.setColor(color[PLAYER2]);
                offg.fillPolygon(flipped ? vWinPoly : hWinPoly);
            }
        else if(iwin == 3)
            {
                offg.setColor(color[PLAYER1]);
                offg.drawPolygon(flipped ? hWinPoly : vWinPoly);
            }
        else if(iwin == 4)
            {
                offg.setColor(color[PLAYER2]);
                offg.drawPolygon(flipped ? vWinPoly : hWinPoly);
            }
    }

    private void drawGrid()
    {
        offg.setColor(color[GRID]);

        // Full rows have 2*bdsize+1 points, ending at the upper-left vertex of a hex just past the
        // row, which is the row's right corner.
        for(int iw=0; iw < bdsize; iw++)
            offg.drawPolyline(wigglex[iw],wiggley[iw],2*bdsize+1);
        // The bottom boundary omits its final point, which would lie beyond the last row.
        offg.drawPolyline(wigglex[bdsize],wiggley[bdsize],2*bdsize);

        // Per row: bdsize left sides, the last hex's right side, and the lower-left edge of the
        // first hex, which no zigzag covers.
        int vlim = bdsize*(bdsize+2);
        for(int iv=0; iv < vlim; iv++)
            offg.drawLine(vlinetopx[iv],vlinetopy[iv],vlinebotx[iv],vlineboty[iv]);
    }

    public void drawGoalLines()
    {
        // Top and bottom edges take player 1's color, left and right player 2's, swapped while
        // flipped.
        offg.setColor(color[flipped ? PLAYER2 : PLAYER1]);
        offg.fillPolygon(goallinetopx,goallinetopy,2*bdsize-1);
        offg.fillPolygon(goallinebotx,goallineboty, 2*bdsize-1);

        offg.setColor(color[flipped ? PLAYER1 : PLAYER2]);
        offg.fillPolygon(goallineleftx,goallinelefty,2*bdsize-1);
        offg.fillPolygon(goallinerightx,goallinerighty, 2*bdsize-1);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(400,300);
    }

    /**
     * Each resize path rebuilds the buffer and geometry so drawing always matches the current
     * size.
     */
    public void setSize(int x, int y)
    {
        super.setSize(x,y);
        setUp();
    }

    public void setSize(Dimension d)
    {
        super.setSize(d);
        setUp();
    }

    public void setBounds(int x, int y, int w, int h)
    {
        super.setBounds(x,y,w,h);
        setUp();
    }

    class intPt { public int x; public int y; private intPt() {} }

    /**
     * Splits the plane into cells aa wide and bb tall; a band of cells maps to one row except the
     * zigzag band, where a diagonal inside the cell decides.
     */
    final intPt ptToHex(int x, int y)
    {
        intPt hp = new intPt();

        // With aa 12, bb 7, ox 70, oy 45, a click at (100,60) gives ma 2, mb 2, then ty 1, tx 1:
        // hex (1,1), centered at (106,66).
        int ma = (int)Math.floor(((double)x-ox)/aa);
        int mb = (int)Math.floor(((double)y-oy)/bb);

        if((mb+300)%3 == 1) { // in the zigzag band between two rows
            // Rows shift aa each, so the direction of the slanted edge in a cell alternates with
            // both row parity and ma parity.
            int i1 = ((mb+300)%6 == 1) ? 0 : 1;
            int rx = x-ox-aa*ma;
            int ry = y-oy-bb*mb;
            int deltamb;
            // rx, ry are pixel offsets within the cell; each branch tests which side of the cell
            // diagonal the point lies on and moves to the lower or upper row.
            if((ma+i1+200)%2 == 0)
                if(bb*rx+aa*ry > aa*bb) deltamb = 1;
                else deltamb = -1;
            else if(bb*rx > aa*ry) deltamb = -1;
            else deltamb = 1;

            mb = mb+deltamb;
            // same ma
        }

        // The +301 and -100 keep the division on non-negative values so it rounds down for clicks
        // somewhat above or left of the origin; mb 3hy-1, 3hy and 3hy+1 all give hy.
        int ty = (mb+301)/3-100;
        // Hex hx in row ty covers ma 2*hx+ty-1 and 2*hx+ty, both giving hx.
        int tx = (ma-ty+201)/2-100;
        // Every map reachable by flipBoard and rotateBoard is its own inverse, so the same ctx/cty
        // also turns displayed coordinates back into logical ones.
        hp.x = ctx(tx,ty);
        hp.y = cty(tx,ty);

        return hp;
    }

    public void addHexMouseListener(HexMouseListener hml)
    {
        listeners.addElement(hml);
    }

    public void removeHexMouseListener(HexMouseListener hml)
    {
        listeners.removeElement(hml);
    }

    private int ctx(int x, int y) { return ctxx*x+ctxy*y+ctxc; }
    private int cty(int x, int y) { return ctyx*x+ctyy*y+ctyc; }

    // the following function relies crucially on the symmetry of the
    // board, wrt the reflection that flips board right side up

    public void flipBoard()
    {
        // Swapping the two rows of the map composes it with the x/y swap, the board's diagonal
        // mirror symmetry.
        flipped = !flipped;

        int nxx = ctyx; int nxy = ctyy; int nxc = ctyc;
        int nyx = ctxx; int nyy = ctxy; int nyc = ctxc;

        ctxx = nxx; ctxy = nxy; ctxc = nxc;
        ctyx = nyx; ctyy = nyy; ctyc = nyc;
    }

    /**
     * Composes the map with x -> bdsize-1-x on both axes, a half turn; this commutes with the
     * swap, which keeps every reachable map self-inverse.
     */
    public void rotateBoard()
    {
        // rotation negates coords, then adds bdsize-1
        int nxx = -ctxx; int nxy = -ctxy; int nxc = bdsize-1-ctxc;
        int nyx = -ctyx; int nyy = -ctyy; int nyc = bdsize-1-ctyc;

        ctxx = nxx; ctxy = nxy; ctxc = nxc;
        ctyx = nyx; ctyy = nyy; ctyc = nyc;
    }

    /**
     * Labels are mapped by ctx/cty when painted, so paired with flipBoard each label keeps its
     * previous screen position.
     */
    public void flipGridLabels()
    {
        Vector glv = boardThings[GRIDLABELS];
        for(int i=0; i<glv.size(); i++) {
            BoardThing bt = (BoardThing) glv.elementAt(i);
            int temp = bt.hx;
            bt.hx = bt.hy;
            bt.hy = temp;
        }
    }

    public void rotateGridLabels()
    {
        Vector glv = boardThings[GRIDLABELS];
        for(int i=0; i<glv.size(); i++) {
            BoardThing bt = (BoardThing) glv.elementAt(i);
            bt.hx = bdsize-1-bt.hx;
            bt.hy = bdsize-1-bt.hy;
        }
    }

    public void setGridLabels(boolean x)
    {
        layerMask[GRIDLABELS] = x;
    }

    public void setMoveNumbers(boolean x)
    {
        layerMask[MOVENUMBERS] = x;
    }

    /**
     * Every existing piece gets a freshly chosen shape, so switching back to random shapes rerolls
     * them.
     */
    public void setNonFunkyHexes(boolean x)
    {
        nonFunkyHexes = x;
        Vector layer = boardThings[PIECES];
        for(int j=0; j<layer.size(); j++) {
            BoardThing bt = (BoardThing) layer.elementAt(j);
            bt.dthing = pieceShape();
        }

    }

    public boolean nonFunkyHexes()
    {
        return nonFunkyHexes;
    }

    public void setColor(Color c, int i)
    {
        color[i] = c;
    }

    /**
     * Copies cc[i] into color slot i for at most the first six entries.
     */
    public void setColors(Color[] cc)
    {
        int ll = (6<cc.length ? 6 : cc.length);
        for(int i=0; i<ll; i++)
            color[i] = cc[i];
    }

    /**
     * Grid labels are kept, since they depend only on bdsize.
     */
    public void clearAll()
    {
        for(int i=0; i<nlayers; i++)
            if(i != GRIDLABELS)
                boardThings[i].removeAllElements();
        imove = 0;
    }

    public void clearAnnotations()
    {
        boardThings[NEXTMOVES].removeAllElements();
        boardThings[ANNOTATIONS].removeAllElements();
    }

    /**
     * The move number is the count after incrementing, so the first piece is labelled 1; each
     * piece adds one entry to both layers.
     */
    public void placePiece(int hx, int hy, int icolor)
    {
        imove++;
        boardThings[PIECES].addElement(new BoardThing(pieceShape(),icolor,hx,hy));
        boardThings[MOVENUMBERS].addElement(new BoardThing(getAsymbol(imove+""),TEXT,hx,hy));
    }

    public void placeString(int hx, int hy, String ss)
    {
        boardThings[ANNOTATIONS].addElement(new BoardThing(getAsymbol(ss),TEXT,hx,hy));
    }

    /**
     * Pieces and move numbers are removed together, relying on placePiece having kept the two
     * layers the same length.
     */
    public void removeLastPiece()
    {
        Vector v = boardThings[PIECES];
        if(v.size()>0) { 
            v.removeElementAt(v.size()-1);
            Vector w = boardThings[MOVENUMBERS];
            w.removeElementAt(w.size()-1);
            imove--;
        }
    }

    public void removeAllPieces()
    {
        boardThings[PIECES].removeAllElements();
        boardThings[MOVENUMBERS].removeAllElements();
        imove = 0;
    }

    public void placeUnknownNext(int hx, int hy,int icolor)
    {
        boardThings[NEXTMOVES].addElement(new BoardThing(unknownNextShape(),icolor,hx,hy));
    }

    public void placeWinNext(int hx, int hy, int icolor)
    {
        boardThings[NEXTMOVES].addElement(new BoardThing(winNextShape(),icolor,hx,hy));
    }

    public void placeFavNext(int hx, int hy, int icolor)
    {
        boardThings[NEXTMOVES].addElement(new BoardThing(favNextShape(),icolor,hx,hy));
    }

    public void placeLoseNext(int hx, int hy, int icolor)
    {
        boardThings[NEXTMOVES].addElement(new BoardThing(loseNextShape(),icolor,hx,hy));
    }

    public void placeUnfavNext(int hx, int hy, int icolor)
    {
        boardThings[NEXTMOVES].addElement(new BoardThing(unfavNextShape(),icolor,hx,hy));
    }

    /**
     * Goes into the annotations layer, so clearAnnotations also removes it.
     */
    public void placeLastMoveThing(int hx, int hy)
    {
        boardThings[ANNOTATIONS].addElement(new BoardThing(lastTurnThing,LASTMOVE,hx,hy));
    }

    public void removeNextMoves()
    {
        boardThings[NEXTMOVES].removeAllElements();
    }

    /**
     * One drawable item at a logical hex position; the shape may be shared by many items, and
     * icolor is a color slot.
     */
    private class BoardThing
    {
        public ScaleDrawable dthing;
        int icolor;
        int hx, hy;

        public BoardThing(ScaleDrawable d, int ic, int x, int y)
        {
            dthing = d;
            icolor = ic;
            hx = x;
            hy = y;
        }
    }

    /**
     * Text centered on a point, sized from the current hex font rather than from the scale
     * argument.
     */
    private class Asymbol implements ScaleDrawable
    {
        private String symbol;
        int dx, dy;

        public Asymbol(String ss)
        {
            symbol = ss;
        }

        public void setScale(double sc)
        {
            // dx moves the string left by half its width, rounded; dy moves the baseline down by
            // half the ascent so the text sits roughly centered.
            dx = - (int) (0.5 * hfm.stringWidth(symbol) + 0.5);
            dy = (int) (0.5 * hfAscent);
        }

        public void draw(Graphics offg, int cx, int cy)
        {
            offg.drawString(symbol,cx+dx,cy+dy);
        }
    }

    /**
     * The box lies right of the board, starting above its top row, and the shape is rebuilt for
     * the new box.
     */
    private void computeTurnIndicator()
    {
        tiLeft = (int)(ox + (bdsize-1)*2*aa*1.35);
        tiRight = (int)(ox + (bdsize-1)*2*aa*1.5 + 2*aa);
        tiTop = oy-3*bb;
        tiBottom = (int)(oy + (bdsize-1)*3*bb*0.35);

        setTurnIndicator(iturn);
    }

    /**
     * Both markers sit left of the board's lower part: vWinPoly is a slanted quadrilateral,
     * hWinPoly a thin bar; products such as aa*(bdsize+1)/2 are computed before dividing.
     */
    private void computeWinIndicator()
    {
        int x1 = ox-2*aa;
        int x2 = x1+aa*(bdsize+1)/2;
        int dx = aa*(bdsize+1)/5;
        int[] xxv = { x1, x1+dx, x2+dx, x2 };
        int y1 = oy-3*bb+(bdsize+1)*3*bb/2;
        int y2 = oy-3*bb+(bdsize+1)*3*bb;
        int[] yyv = { y1, y1, y2, y2};
        vWinPoly = new Polygon(xxv,yyv,4);

        int x3 = x1+aa*(bdsize+1)/2;
        int[] xxh = { x1, x3, x3, x1 };
        int y3 = oy-3*bb+(int)(0.8*(bdsize+1)*3.*bb);
        int dy = (int)(dx*sqrt3*0.5);
        int[] yyh = { y3-dy, y3-dy, y3, y3 };

        hWinPoly = new Polygon(xxh,yyh,4);
    }

    /**
     * Each wiggle row's points alternate between a hex's upper-left vertex at cy-bb and its top
     * vertex at cy-2bb.
     */
    private void computeGrid()
    {
        wigglex = new int[bdsize+1][2*bdsize+1];
        wiggley = new int[bdsize+1][2*bdsize+1];

        int hx, hy;
        int xx, yy0, yy1, yy2, iv;

        vlinetopx = new int[bdsize*(bdsize+2)];
        vlinetopy = new int[bdsize*(bdsize+2)];
        vlinebotx = new int[bdsize*(bdsize+2)];
        vlineboty = new int[bdsize*(bdsize+2)];

        for(hy = 0; hy <= bdsize; hy++)
            {
                // yy1 and yy2 are the upper-side and top-vertex heights of row hy, yy0 the
                // lower-side height.
                yy1 = oy+hy*3*bb-bb;
                yy2 = oy+hy*3*bb-2*bb;
                yy0 = oy+hy*3*bb+bb;
                for(hx = 0; hx < bdsize; hx++)
                    {
                        xx = ox+aa*(hy + 2*hx);
                        wigglex[hy][2*hx] = xx-aa;
                        wiggley[hy][2*hx] = yy1;
                        wigglex[hy][2*hx+1] = xx;
                        wiggley[hy][2*hx+1] = yy2;

                        if(hy<bdsize) {
                            iv = hy*(bdsize+2)+hx;
                            vlinetopx[iv] = xx-aa;
                            vlinetopy[iv] = yy1;
                            vlinebotx[iv] = xx-aa;
                            vlineboty[iv] = yy0;
                        }
                    }
                // Closing point of the row: the upper-right vertex of its last hex.
                xx = ox+aa*(hy+2*bdsize);
                wigglex[hy][2*bdsize] = xx-aa;
                wiggley[hy][2*bdsize] = yy1;

                if(hy<bdsize) {
                    iv = hy*(bdsize+2)+bdsize;
                    vlinetopx[iv] = xx-aa;
                    vlinetopy[iv] = yy1;
                    vlinebotx[iv] = xx-aa;
                    vlineboty[iv] = yy0;

                    // The slanted segment from the first hex's lower-left vertex down to its
                    // bottom vertex.
                    iv++;
                    vlinetopx[iv] = ox+hy*aa-aa;
                    vlinetopy[iv] = yy0;
                    vlinebotx[iv] = ox+hy*aa;
                    vlineboty[iv] = yy0+bb;
                }
            }
    }

    /**
     * Each edge is a filled zigzag of 2*bdsize-1 points along the hex vertices; fillPolygon closes
     * it with a straight chord, leaving sawtooth slivers.
     */
    private void computeGoallines()
    {
        goallinetopx = new int[2*bdsize-1];
        goallinetopy = new int[2*bdsize-1];
        // Starts at the top vertex of hex (0,0) and alternates down to an upper-right vertex and
        // back up along the top row.
        int x0 = ox, y0 = oy-2*bb;
        int dx1 = aa, dy1 = bb;
        int dx2 = aa, dy2 = -bb;
        int ip = 0;
        goallinetopx[ip] = x0;
        goallinetopy[ip] = y0;
        for(int i=0; i<bdsize-1; i++) {
            ip++;
            goallinetopx[ip] = goallinetopx[ip-1] + dx1;
            goallinetopy[ip] = goallinetopy[ip-1] + dy1;
            ip++;
            goallinetopx[ip] = goallinetopx[ip-1] + dx2;
            goallinetopy[ip] = goallinetopy[ip-1] + dy2;
        }

        goallinebotx = new int[2*bdsize-1];
        goallineboty = new int[2*bdsize-1];
        x0 = ox + aa*(bdsize-1);
        // Starts one pixel below the bottom vertex of the first hex in the last row; the left and
        // right edges use the same one-pixel outward shift.
        y0 = oy + bb*(3*bdsize-1)+1;
        dx1 = aa; dy1 = -bb;
        dx2 = aa; dy2 = bb;
        ip = 0;
        goallinebotx[ip] = x0;
        goallineboty[ip] = y0;
        for(int i=0; i<bdsize-1; i++) {
            ip++;
            goallinebotx[ip] = goallinebotx[ip-1] + dx1;
            goallineboty[ip] = goallineboty[ip-1] + dy1;
            ip++;
            goallinebotx[ip] = goallinebotx[ip-1] + dx2;
            goallineboty[ip] = goallineboty[ip-1] + dy2;
        }

        goallineleftx = new int[2*bdsize-1];
        goallinelefty = new int[2*bdsize-1];
        x0 = ox-aa;
        y0 = oy+bb+1;
        dx1 = aa; dy1 = bb;
        dx2 = 0; dy2 = 2*bb;
        ip = 0;
        goallineleftx[ip] = x0;
        goallinelefty[ip] = y0;
        for(int i=0; i<bdsize-1; i++) {
            ip++;
            goallineleftx[ip] = goallineleftx[ip-1] + dx1;
            goallinelefty[ip] = goallinelefty[ip-1] + dy1;
            ip++;
            goallineleftx[ip] = goallineleftx[ip-1] + dx2;
            goallinelefty[ip] = goallinelefty[ip-1] + dy2;
        }

        goallinerightx = new int[2*bdsize-1];
        goallinerighty = new int[2*bdsize-1];
        x0 = ox + aa*(2*bdsize-1)+1;
        y0 = oy-bb;
        dx1 = 0; dy1 = 2*bb;
        dx2 = aa; dy2 = bb;
        ip = 0;
        goallinerightx[ip] = x0;
        goallinerighty[ip] = y0;
        for(int i=0; i<bdsize-1; i++) {
            ip++;
            goallinerightx[ip] = goallinerightx[ip-1] + dx1;
            goallinerighty[ip] = goallinerighty[ip-1] + dy1;
            ip++;
            goallinerightx[ip] = goallinerightx[ip-1] + dx2;
            goallinerighty[ip] = goallinerighty[ip-1] + dy2;
        }
    }
}
