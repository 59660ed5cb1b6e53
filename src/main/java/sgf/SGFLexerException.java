/*
 * Checked exception that SGFLexer raises on malformed keys or values.
 */
package sgf;

public class SGFLexerException extends Exception 
{	
	private static final long serialVersionUID = 1L;
	
	public SGFLexerException(){}
	public SGFLexerException(String msg) { super(msg); }
}
