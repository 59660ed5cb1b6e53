/*
 * One lexer token: a type code, with key and value for property tokens.
 */
package sgf;

public class SGFThing
{
	public int type;
	public String key;
	public String val;
	
	public SGFThing(int t) { type=t; }
	public SGFThing(int t,String k,String v) { type=t;key=k; val=v; }
}
