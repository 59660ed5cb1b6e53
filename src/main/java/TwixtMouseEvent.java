import java.awt.AWTEvent;
import java.awt.event.MouseEvent;

// ---------------------------------------------------------
// ----- Mouse event on a Twixt board (hole or link...) -----
// ---------------------------------------------------------

public class TwixtMouseEvent extends AWTEvent {
	private static final long serialVersionUID = 1L;
	public MouseEvent mouseEvent; 		// underlying AWT event that triggered this
	public int type;
	public int bx,by;
	public int ilink;
	public static int HOLE=1,LINK=2,OFF=0;
	
	public TwixtMouseEvent(Object source,int t,int bbx,int bby,int il,MouseEvent mme) {
		// The AWT id is always -1; type, one of HOLE, LINK or OFF, tells events apart.
		super(source,-1);
		bx=bbx; by=bby;
		mouseEvent=mme;
		type=t;
		ilink=il;
	}
	public String paramString() {
		return super.paramString()+"[TwixtMouseEvent:"+
		" type="+type+" bx="+bx+" by="+by+" ilink="+ilink+"]";
	}
}
