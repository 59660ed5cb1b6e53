import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class KWLogWindow extends Frame {

    private static final long serialVersionUID = 1L;
    
	TextArea ta;
	
	public KWLogWindow(String title) {
	setTitle(title);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent we) {
		// Closing only hides the window, so its text is kept and appendAndShow can show it again.
		setVisible(false);
	    }
	});
	ta = new TextArea("", 15, 80, TextArea.SCROLLBARS_BOTH);
	add(ta);
	ta.setFont(new Font("Monospaced", Font.PLAIN, 14));
	// Read-only; text arrives only through the append methods.
	ta.setEditable(false);
	pack();
    }

    /** Make visible and append given text to window's text. */
    public void appendAndShow(String s) {
        ta.append(s);
        setVisible(true);
	}
	
    /** Make visible and append given text to window's text. */
    public void appendAndVis(String s) {
        ta.append(s);
        setVisible(true);
    }

    /** Add the given text to the window's text. */
    public void append(String s) {
        ta.append(s);
	}
	
    /** Set the font size to the given number of points. */
    public void setFontSize(int size) {
        // pack resizes the window to fit 15 rows by 80 columns in the new font.
        ta.setFont(new Font("Monospaced", Font.PLAIN, size));
        pack();
	}
	
}
