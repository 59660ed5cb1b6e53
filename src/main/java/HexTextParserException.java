/**
 * Checked exception thrown when game text fails to match or parse.
 */
public class HexTextParserException extends Exception {
	private static final long serialVersionUID = 1; 
    public HexTextParserException(){
        super();
    }
    public HexTextParserException(String s){
        super(s);
    }
}
