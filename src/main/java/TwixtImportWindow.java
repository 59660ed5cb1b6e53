/*
 * Builds a window where the user pastes or loads Twixt game records and imports them as a new game
 * tree. Both import buttons pass text into parseTwixtText, which reads the format,
 * single-or-multiple and board size choices. It then hands the text to TwixtTextParser or to the
 * tree's LGSGF reader. A failure is reported through mainApp's reportError; a success opens the
 * tree with mainApp's newFrame and disposes this window. The file button parses nothing when
 * getFileString returns null, which it does after a cancelled dialog or a read error.
 */
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

// ---------------------------------------------------------------
// ----- Window for importing games in Twixt text format -----
// ---------------------------------------------------------------

public class TwixtImportWindow extends Frame {
	private static final long serialVersionUID = 1L;
	TextArea ta;
	GameTreeApp mainApp;
	Choice formatChoice;
	Choice multiChoice;
	Choice sizeChoice;
	
	public TwixtImportWindow(String title,GameTreeApp ma) {
		setTitle(title);
		mainApp=ma;
		addWindowListener(new TwixtWindowCloser(this));
		String instructionString=
		"Paste game records into this window (use Cmd-V on Mac, Control-V on Windows)\n"+
		"or read game records from a file.\n"+
		"\n"+
		"The following input formats are supported:\n"+
		"\n"+
		"Simple:  e.g. '1.j5 2.k11 3.o12 ...' or '1.e4 2.swap 3.j10 ...'.  The '.' after the move number"
		+ " is optional.\n"+
		"\n"+
		"Little Golem SGF:  The non-standard SGF output by Little Golem.\n"+
		"\n"+
		"PBeM:  PBeM game record should start before 'O (vert)...' and end after the line"
		+ " starting 'A B C ...'.\n"+
		"Including extra text is OK.  There should be white space before and\n"+
		"after the game record.\n";
		setLayout(new GridBagLayout());
		GridBagConstraints gbc=new GridBagConstraints();
		ta=new TextArea(instructionString,20,80,TextArea.SCROLLBARS_BOTH);
		ta.setFont(new Font("Monospaced",Font.PLAIN,12));
		ta.setEditable(true);
		gbc.gridx=0;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.fill=GridBagConstraints.BOTH;
		add(ta,gbc);
		Panel xpanel=new Panel();
		xpanel.setLayout(new FlowLayout());
		Button parseButton=new Button("*Import from window*");
		parseButton.setBackground(new Color(200,200,255));
		parseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parseTwixtText(ta.getText());
			}
		});
		xpanel.add(parseButton);
		Button parseButton2=new Button("*Import from file*");
		parseButton2.setBackground(new Color(200,200,255));
		parseButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String x=getFileString();
				if(x!=null) parseTwixtText(x);
			}
		});
		xpanel.add(parseButton2);
		xpanel.add(new Label("  Format:"));
		formatChoice=new Choice();
		formatChoice.add("simple");
		formatChoice.add("LGSGF");
		formatChoice.add("PBeM");
		formatChoice.select(0);
		xpanel.add(formatChoice);
		multiChoice=new Choice();
		multiChoice.add("Single game");
		multiChoice.add("Multiple games");
		multiChoice.select(0);
		xpanel.add(multiChoice);
		xpanel.add(new Label("  Board size:"));
		sizeChoice=new Choice();
		sizeChoice.add("24");
		sizeChoice.add("(automatic)");
		// Sizes 12 to 36 follow the two fixed entries, so index i maps to board size 10+i (index 2
		// gives 12, index 26 gives 36); parseTwixtText depends on this order.
		for(int ss=12;ss<=36;ss++) sizeChoice.add(""+ss);
		sizeChoice.select(0);
		xpanel.add(sizeChoice);
		gbc.gridx=0;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.fill=GridBagConstraints.NONE;
		add(xpanel,gbc);
		pack();
	}
	private String getFileString() {
		FileDialog fd=new FileDialog(this,"Select file with game records...",FileDialog.LOAD);
		fd.setVisible(true);
		String fname=fd.getFile();
		if(fname==null) return null;
		String fullpath=fd.getDirectory()+fname;
		// The file is read in chunks of up to 10000 bytes, and each chunk is decoded with the
		// platform default charset and appended until read returns no bytes.
		byte[] buf=new byte[10000];
		String ret="";
		try {
			FileInputStream fis=new FileInputStream(fullpath);
			BufferedInputStream bis=new BufferedInputStream(fis);
			for(;;) {
				int nread=bis.read(buf);
				if(nread<=0) break;
				String xx=new String(buf,0,nread);
				ret+=xx;
			}
			fis.close();
		} catch(Exception e) {
			e.printStackTrace();
			mainApp.reportError("\n!! TwixtImportWindow: can't read "+fullpath+": "+e.getMessage());
			return null;
		}
		return ret;
	}
	public void parseTwixtText(String text) {
		TwixtGameTree ht=null;
		// Index 0 maps to 24 and index 1 maps to 0, meaning automatic. For PBeM, automatic lets
		// the first game found set the size. Any other index maps to 10+index, so index 5 gives
		// 15.
		int tsize=sizeChoice.getSelectedIndex();
		if(tsize==0) tsize=24;
		else if(tsize==1) tsize=0;		// automatic
		else tsize=10+tsize;
		try {
			String formatString=formatChoice.getSelectedItem();
			String multiString=multiChoice.getSelectedItem();
			boolean multi=(multiString.equals("Multiple games") ? true:false);
			if(formatString.equals("PBeM")) {
				ht=TwixtTextParser.pbem2TGTree(text,multi,tsize);
			} else if(formatString.equals("simple")) {
				// The simple parser needs a real board size, so the automatic choice falls back to
				// 24 here.
				if(tsize==0) tsize=24;
				ht=TwixtTextParser.simple2TGTree(text,tsize);
			} else if(formatString.equals("LGSGF")) {
				// LGSGF ignores the size choice and always starts from a 24 board. A failed read
				// becomes a TwixtTextParserException so it takes the same error path as the other
				// formats.
				ht=new TwixtGameTree(24);
				if(!ht.readFromLGSGF(new ByteArrayInputStream(text.getBytes())))
					throw new TwixtTextParserException("LGSGF record could not be read");
			}
		} catch(TwixtTextParserException e) {
			mainApp.reportError("\n!! TwixtImportWindow: TwixtTextParserException: "+e.getMessage());
			return;
		}
		// A null tree without an exception means records were found but none had the chosen size.
		if(ht==null) mainApp.reportError("\n!! TwixtImportWindow: TwixtTextParser returned null (no games of correct size found?)");
		else {			// new game record successfully read, open it in a new frame...
			mainApp.newFrame(ht);
			// The window is disposed only after a successful import, so after an error the text
			// and settings remain for another try.
			this.dispose();
		}
	}
	/**
	 * The window is repacked because the text area's preferred size changes with the font.
	 */
	public void setFontSize(int fs) {
		ta.setFont(new Font("Monospaced",Font.PLAIN,fs));
		pack();
	}
}
