/**
 * Checked exception with an optional message, raised when Twixteus file contents fail a check.
 */
public class TwixteusParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public TwixteusParserException() {
	}

	public  TwixteusParserException(String msg) {
		super(msg);
	}

}
