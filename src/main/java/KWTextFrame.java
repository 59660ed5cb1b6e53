/*
 * An AWT window holding one scrollable, monospaced TextArea that callers append text to. Closing
 * the window hides it, and also disposes it only when the constructor's dis flag was true. pack
 * sizes the window from the text area's rows, columns and font.
 */
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// A frame holding a single monospaced text area.
public class KWTextFrame extends Frame {
	private static final long serialVersionUID = 1L;
	protected TextArea ta;
    protected boolean disposeOnClose;

    public KWTextFrame(String title, int columns,
			  int rows, boolean editable, boolean dis) {
	setTitle(title);

	disposeOnClose = dis;
	// Hiding happens every time; dispose additionally releases the window's native resources.
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
		    setVisible(false);
		    if (disposeOnClose) {
			dispose();
		    }
		}
	    });
	ta = new TextArea("", rows, columns, java.awt.TextArea.SCROLLBARS_BOTH);
	add(ta);
	ta.setFont(new Font("Monospaced", Font.PLAIN, 14));
	ta.setEditable(editable);
	pack();
    }

    /**
     * Behaves the same as appendAndVis: appends the text, then makes the window visible.
     */
    public void appendAndShow(String s) {
	ta.append(s);
	setVisible(true);
    }

    public TextArea getTextArea() {
	return ta;
    }

    public void appendAndVis(String s) {
	ta.append(s);
	setVisible(true);
    }

    public void append(String s) {
	ta.append(s);
    }

    public void setFontSize(int fs) {
	ta.setFont(new Font("Monospaced", Font.PLAIN, fs));
	// Re-packs so the window resizes to fit the new font's character size.
	pack();
    }
}
