/*
 * Shows candidate next moves as a left-aligned column of blue clickable labels inside a scroll
 * pane, each prefixed with a marker of its outcome. Pressing a label sends its move to every
 * registered MoveListener in registration order. Labels are pooled: clearNextMoves resets the
 * in-use count and empties the panel, and the show methods then reuse pooled labels in order
 * before creating new ones, so callers clear first and then add moves in display order.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class TextNextMoveList1 implements NextMoveComponent {
    private Vector listeners = new Vector();

    private ScrollPane sp = new ScrollPane();
    private Panel p1;
    private Panel p2 = new Panel();
    private GridBagConstraints gbc;
    private Vector labels;
    private int nlabels;

    public TextNextMoveList1() {
	sp.add(p2);
	p2.setLayout(new BorderLayout());
	p1 = new Panel();
	// p1 sits on the WEST side of a BorderLayout panel, so the labels stay packed to the left
	// instead of stretching across the scroll pane.
	p2.add(p1, BorderLayout.WEST);
	p1.setLayout(new GridBagLayout());
	gbc = new GridBagConstraints();
	// A fixed gridx of 0 with the default relative gridy stacks each added label below the
	// previous one.
	gbc.gridx = 0;
	gbc.anchor = GridBagConstraints.WEST;
	labels = new Vector();
	nlabels = 0;
    }

    /**
     * The mouse handler reads the field move when pressed, so reinit changes which move a reused
     * label broadcasts.
     */
    static class MoveLabel extends java.awt.Label {
		private static final long serialVersionUID = 1L;
		GameMove move;
	final TextNextMoveList1 list;
	
	public MoveLabel(TextNextMoveList1 list, String prefix, GameMove m) {
	    this.list = list;
	    move = m;
	    setForeground(new Color(0, 0, 200));
	    setText(prefix + move.toString());
	    addMouseListener(new MouseAdapter() {
		    public void mousePressed(MouseEvent e) {
			list.broadcastMove(move);
		    }
		});
	}

	public void reinit(String prefix, GameMove m) {
	    move = m;
	    setText(prefix + move.toString());
	}
    }

    public Component getComponent() {
	return sp;
    }

    // Reuses previously created labels where possible.
    private Component newNMLabel(String prefix, GameMove m) {
	MoveLabel ret;
	// nlabels counts labels used since the last clear. For example, after 5 moves are shown, then
	// cleared, then 3 are shown, labels 0 to 2 are reused and the pool still holds 5.
	if (nlabels < labels.size()) {
	    ret = (MoveLabel) labels.elementAt(nlabels);
	    ret.reinit(prefix, m);
	} else {
	    ret = new MoveLabel(this, prefix, m);
	    labels.addElement(ret);
	}
	nlabels++;
	return ret;
    }

    public void showWinNM(GameMove m) {
	p1.add(newNMLabel("++ ", m), gbc);
    }

    public void showLoseNM(GameMove m) {
	p1.add(newNMLabel("-- ", m), gbc);
    }

    public void showUnknownNM(GameMove m) {
	p1.add(newNMLabel("   ", m), gbc);
    }

    public void showTieNM(GameMove m) {
	p1.add(newNMLabel("=  ", m), gbc);
    }

    public void showFavorableNM(GameMove m) {
	p1.add(newNMLabel("+  ", m), gbc);
    }

    public void showUnfavorableNM(GameMove m) {
	p1.add(newNMLabel("-  ", m), gbc);
    }

    /**
     * removeAll detaches the labels from the panel but leaves them in the pool for reuse.
     */
    public void clearNextMoves() {
	nlabels = 0;
	p1.removeAll();
    }

    public void addMoveListener(MoveListener ml) {
	listeners.addElement(ml);
    }

    public void removeMoveListener(MoveListener ml) {
	listeners.removeElement(ml);
    }

    /**
     * Package-private so MoveLabel can call it.
     */
    final void broadcastMove(GameMove m) {
	for (int i = 0; i < listeners.size(); ++i) {
	    ((MoveListener) listeners.elementAt(i)).handleMove(m);
	}
    }
}
