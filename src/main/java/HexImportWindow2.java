/*
 * Lets the user paste or load Hex game records, choose a format, single or multiple games and a
 * board size, and turn them into a HexGameTree. A successful parse hands the tree to the main
 * application to open in a new frame and closes this window. Read or parse failures go to the
 * application's error report and leave the window open for another try.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

public class HexImportWindow2 extends Frame {
	private static final long serialVersionUID = 1L;
	TextArea ta;
	GameTreeApp mainApp;
	Choice formatChoice, multiChoice, sizeChoice;

	public HexImportWindow2(String title, GameTreeApp ma) {
	    setTitle(title);

	    mainApp = ma;

	    addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent we) {
		    dispose();
		}
	    });

	    String instructionString = 
"Paste game records into this window (use Cmd-V on Mac, Control-V on Windows)\n" +
"or read game records from a file.\n" +
"\n" +
"The following input formats are supported:\n" +
"\n" + 
"Simple:  e.g. '1.a9 2.i5 3.g6 ...' or '1.a7 2.swap 3.e5 ...'.  The '.' after " +
"the move number is optional.\n" + 
"\n" +
"Little Golem SGF:  The non-standard SGF output by Little Golem.\n" +
"\n" +
"SGF:  A more standard flavor of SGF.\n" +
"\n" +
"PBeM: PBeM game records should start before the 'Vert  Horz'\n" + 
"line and end after the line beginning 'A B C...'.\n" +
"Including extra text is OK.  There should be white space before and after the\n" +
"game record.\n" +
"\n" +
"Playsite: Playsite game records should start before the '---HISTORY---' line and end after the 'xxxx wins'\n" + 
"line (if present).  " +
"\n";

	    setLayout(new GridBagLayout());


	    GridBagConstraints gbc = new GridBagConstraints();

	    // The text area starts out holding the instructions, and Import from window parses its
	    // whole current contents.
	    ta = new TextArea(instructionString, 20, 80, TextArea.SCROLLBARS_BOTH);
	    ta.setFont(new Font("Monospaced", Font.PLAIN, 12));
	    ta.setEditable(true);

	    gbc.gridx = 0;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.fill = GridBagConstraints.BOTH;
	    add(ta, gbc);

	    Panel xpanel = new Panel();
	    xpanel.setLayout(new FlowLayout());
	    Button parseButton = new Button("*Import from window*");
	    parseButton.setBackground(new Color(200, 200, 255));
	    parseButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    parseHexText(ta.getText());
		}
	    });
	    xpanel.add(parseButton);
	    Button parseButton2 = new Button("*Import from file*");
	    parseButton2.setBackground(new Color(200, 200, 255));
	    parseButton2.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // A null result means the dialog was cancelled or the read failed, so nothing is
		    // parsed.
		    String x = getFileString();
		    if (x != null)
			parseHexText(x);
		}
	    });
	    xpanel.add(parseButton2);

	    xpanel.add(new Label("  Format:"));
	    formatChoice = new Choice();
	    formatChoice.add("simple");
	    formatChoice.add("LGSGF");
	    formatChoice.add("SGF");
	    formatChoice.add("Playsite");
	    formatChoice.add("PBeM");

	    formatChoice.select(0);
	    xpanel.add(formatChoice);

	    multiChoice = new Choice();
	    multiChoice.add("Single game");
	    multiChoice.add("Multiple games");
	    multiChoice.select(0);
	    xpanel.add(multiChoice);

	    xpanel.add(new Label("  Board size:"));
	    sizeChoice = new Choice();
	    // Index 0 is automatic and sizes 1 to 24 follow in order, so a selected index equals the
	    // chosen board size.
	    sizeChoice.add("(automatic)");
	    for (int ss = 1; ss <= 24; ss++)
		sizeChoice.add(""+ss);
	    sizeChoice.select(0);
	    xpanel.add(sizeChoice);

	    gbc.gridx = 0;
	    gbc.weightx = 0.0;
	    gbc.weighty = 0.0;
	    gbc.fill = GridBagConstraints.NONE;
	    add(xpanel, gbc);

	    pack();
	}

	/**
	 * Reads the chosen file in 10000-byte chunks, decoding each with the platform default charset
	 * and appending it. Returns null if no file was picked or any exception occurs.
	 */
	private String getFileString() {
	    FileDialog fd = new FileDialog(this, "Select file with game records...", FileDialog.LOAD);
	    fd.setVisible(true);

	    String fname = fd.getFile();
	    if (fname == null)
		return null;
	    String fullpath = fd.getDirectory() + fname;

	    byte buf[] = new byte[10000];
	    String ret = "";

	    try {
		FileInputStream fis = new FileInputStream(fullpath);
		BufferedInputStream bis = new BufferedInputStream(fis);
		while (true) {
		    int nread = bis.read(buf);
		    if (nread <= 0)
			break;
		    String xx = new String(buf, 0, nread);
		    ret = ret + xx;
		}
		fis.close();
		return ret;
	    }
	    catch (Exception e) {
		e.printStackTrace();
		mainApp.reportError("\n!! HexImportWindow: can't read " + fullpath + ": " + e.getMessage());
		return null;
	    }
	}

	// parse game records into a HexGameTree and open it in a new frame.
	public void parseHexText(String text) {
	    HexGameTree ht = null;
	    // 0 means automatic; any other index is the board size itself, for example index 11 for
	    // size 11.
	    int tsize = sizeChoice.getSelectedIndex();
	    try {
		String formatString = formatChoice.getSelectedItem();
		String multiString = multiChoice.getSelectedItem();
		boolean multi = multiString.equals("Multiple games");
		if (formatString.equals("Playsite")) {
		    ht = HexTextParser.playsite2Htree(text, multi, tsize);
		}
		else if (formatString.equals("LGSGF")) {
		    // Both SGF formats ignore the size and multi-game choices and fill a fresh tree from
		    // the text bytes; a false result from the reader becomes a parser exception.
		    ht = new HexGameTree(5);
		    if (!ht.readFromLGSGF(new ByteArrayInputStream(text.getBytes())))
			throw new HexTextParserException("LGSGF record could not be read");
		}
		else if (formatString.equals("SGF")) {
		    ht = new HexGameTree(5);
		    if (!ht.readFromSGF(new ByteArrayInputStream(text.getBytes())))
			throw new HexTextParserException("SGF record could not be read");
		}
		else if (formatString.equals("PBeM")) {
		    ht = HexTextParser.pbem2Htree(text, multi, tsize);
		}
		else if (formatString.equals("simple")) {
		    // The simple format has no automatic size and falls back to 10.
		    if (tsize == 0)
			tsize = 10;
		    ht = HexTextParser.simple2Htree(text, tsize);
		}
	    }
	    catch (HexTextParserException e) {
		mainApp.reportError("\n!! HexImportWindow: HexTextParserException: " +
				     e.getMessage());
		return;
	    }
	    // ht also stays null if no format branch matched.
	    if (ht == null)
		mainApp.reportError("\n!! HexImportWindow: HexTextParser returned null (no games of correct size found?)");
	    else {
		mainApp.newFrame(ht);
		dispose();
	    }
	}

	public void setFontSize(int fs) {
	    ta.setFont(new Font("Monospaced", Font.PLAIN, fs));

	    // Re-packing resizes the frame to fit the text area at the new font size.
	    pack();
	}

}
