/*
 * Disposes the TwixtImportWindow it was built with when that window is closed; the import window
 * registers one in its constructor.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// -----------------------------------------------
// ----- Quick WindowListener that closes a window -----
// -----------------------------------------------

class TwixtWindowCloser extends WindowAdapter {
    final TwixtImportWindow owner;
	TwixtWindowCloser(TwixtImportWindow window) { owner=window; }
	public void windowClosing(WindowEvent we) { owner.dispose(); }
}
