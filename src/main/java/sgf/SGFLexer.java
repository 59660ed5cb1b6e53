package sgf;

import java.io.IOException;
import java.io.InputStream;

public class SGFLexer
{
	protected InputStream is;
	
	public SGFLexer(InputStream i) { is=i; }
	
	// throw away tokens from input stream until we find the 
	//   start of the stream (which follows the first open-paren).
	public void findStart()
	throws IOException 
	{
		int b,state=0; // state=0 : scanning for '(' ;
		               // state=1 : found '(' and are now scanning for ';'
		while(true) {
			b=is.read();
			// End of stream returns quietly, and the next nextThing then yields the end token.
			if(b==-1) return;	  // ERROR, end-of-stream
			if(state==0) {
				if(b=='(') state=1;   // ok, seen '(', now just looking for ';'
			} else switch(b) {
			case ' ': case '\t':    // white-space followed by '(' to start
			case '\n': case '\r':   //  the stream, but if there's a ';' then
			case '(':               //  throw away data seen and move to
				break;              //  reading in the content.
			case ';': 
				return;
			// Any other byte after '(' means no game starts here, so scanning for '(' resumes.
			default: state=0; break;
			}
		}
	}
	
	// return the next "interesting" byte
	protected int nextNSByte()
	throws IOException 
	{
		int b;
		while(true) {
			b=is.read();
			// -1 is returned unchanged so callers can detect end of stream.
			if(b!=' ' && b!='\n' && b!='\r' && b!='\t') return b;
		}
	}
	
	// throw away the smallest number of tokens necessary to get a new
	//   one and return it
	public SGFThing nextThing()
	throws IOException, SGFLexerException 
	{
		int b=nextNSByte();
		if(b==';' || b=='(' || b==')') return new SGFThing(b);
		if(b==-1) return new SGFThing(101); // end-of-stream token
		
		if(('A'<=b && b<='Z') || ('a'<=b && b<='z')) {
			// looks like a key, read it in
			StringBuffer key=new StringBuffer(3); 
			key.append((char)b);
			while(true) {
				b=is.read();
				// The key stops at the first non-letter, and that byte is examined below.
				if(('A'<=b && b<='Z') || ('a'<=b && b<='z')) {
					key.append((char)b);
				} else break;
			}
			if(b==-1) {
				throw new SGFLexerException("end-of-stream after key '"+
											key.toString()+"' (expected '[')");
			}
			// get rid of whitespace
			if(b==' ' || b=='\n' || b=='\r' || b=='\t') b=nextNSByte();
			if(b!='[') {
				throw new SGFLexerException("unexpected byte after key '"+
											 key.toString()+"': '"+((char)b)+
										    "' (expected '[')");
			}
			// read the value in
			StringBuffer val=new StringBuffer();
			while(true) {
				b=is.read();
				if(b==']') {
					// property token
					return new SGFThing(112,key.toString(),val.toString());
				}
				// A backslash takes the next byte literally, so \] adds ] instead of ending the
				// value.
				if(b=='\\') {
					b=is.read();
				}
				if(b==-1) {
		  	throw new SGFLexerException("end-of-stream reading val for key '"+
										 key.toString()+"'");
				}
				// Each byte becomes one char, so multi-byte encodings are not decoded.
				val.append((char)b);
			}
		} else return new SGFThing(33,null,"unexpected byte: '"+((char)b)+"'"); // error token
	}
}
