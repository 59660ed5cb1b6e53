/*
 * An AWT event carrying both players' names, with event id -1 and the names added to its debug
 * string.
 */
import java.awt.AWTEvent;

public class PlayerNameEvent extends AWTEvent {

	private static final long serialVersionUID = 1L;
	public String p1Name, p2Name;

	public PlayerNameEvent(Object source, String player1Name, String player2Name) {
		super(source, -1);
		p1Name = player1Name;
		p2Name = player2Name;
	}

	public String paramString(){
		return super.paramString() + "[player1: " + p1Name + ", player2: " + p2Name + "]"; 
	}
}
