// --------------------------------------------------------------------------------
// ----- Exception thrown by TwixtTextParser when parsing of game record text fails -----
// --------------------------------------------------------------------------------

public class TwixtTextParserException extends Exception {
	private static final long serialVersionUID = 1L;
	public TwixtTextParserException() {}
	/**
	 * TwixtImportWindow passes the message, with a prefix, to mainApp.reportError.
	 */
	public TwixtTextParserException(String msg) { super(msg); }
}
