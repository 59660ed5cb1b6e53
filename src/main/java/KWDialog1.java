/*
 * Modal dialog showing a message above one button per given text; pressing a button records the
 * choice in answer and closes it.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *	A dialog with a message and any number of pushbuttons.
 */
class KWDialog1 extends Dialog
	implements ActionListener {

    private static final long serialVersionUID = 1L;
    
	public String answer;
	
	public KWDialog1(Frame frame, String title, String msg, String[] buttonTexts) {
	// Passing true makes the dialog modal, so showing it blocks the caller until a button disposes
	// it.
	super(frame, title, true);
	
	add("Center", new Label(msg));
	Panel buttonPanel = new Panel();
	for (int i = 0; i<buttonTexts.length; i++) {
	    Button b = new Button(buttonTexts[i]);
	    b.addActionListener(this);
	    buttonPanel.add(b);
	}
	add("South", buttonPanel);
	
	pack();
    }
	
    // ActionListener
    public synchronized void actionPerformed(ActionEvent e) {
	// Holds the pressed button's label, its default action command; null until then.
	answer = e.getActionCommand();
	dispose();
    }
	
}
