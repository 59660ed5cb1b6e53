// ---------------------------------------------------------
// ----- Interface implemented to receive TwixtMouseEvent -----
// ---------------------------------------------------------

public interface TwixtMouseListener {
	/**
	 * Receives a TwixtMouseEvent whose type tells whether a hole, a link or nothing was hit.
	 */
	public void twixtMousePressed(TwixtMouseEvent tme);
}
