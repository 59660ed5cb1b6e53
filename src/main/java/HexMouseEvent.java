/*
 * Passes a mouse press to listeners with the hex cell coordinates it landed on and the original
 * AWT mouse event.
 */
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

public class HexMouseEvent extends AWTEvent {

    // Make the compiler happy.
    private static final long serialVersionUID = 1L;
    public MouseEvent mouseEvent;
    public int hx;
    public int hy;

    public HexMouseEvent(Object source, int hexX, int hexY, MouseEvent mouseEv) {
	// Uses -1 as the AWT event id.
	super(source, -1);
	hx = hexX; hy = hexY;
	mouseEvent = mouseEv;
    }

    public String paramString() {
	return super.paramString() + "[hx=" + hx + ", hy=" + hy + "]";
    }

}
