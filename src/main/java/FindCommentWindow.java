/*
 * Builds a small window where the user types text and steps to the next game-tree node whose
 * comment contains it. The Find Next handler saves the comment through the GameTreeFrame, takes
 * the frame's current cursor, and asks the game tree to search from there. On success the frame
 * moves to that cursor; otherwise a status label below the field shows "[Not Found]". Closing the
 * window disposes it.
 */
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FindCommentWindow extends Frame {
  private static final long serialVersionUID = 1L;
  GameTreeFrame gtf;
  TextField tf;
  Label msgLabel;

  public FindCommentWindow(final GameTreeFrame gtfx) {
    gtf = gtfx;
    setTitle("Find Comment");

    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent we) {
          dispose();
        }});

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(3,3,3,3);

    Label ll = new Label("Find next node with comment containing:");
    gbc.gridwidth = 2;
    gbc.gridx = 0;
    gbc.gridy = 0;
    add(ll, gbc);
    tf = new TextField("",30);
    gbc.gridwidth = 1;
    gbc.gridx = 0;
    gbc.gridy = 1;
    add(tf, gbc);
    Button bb = new Button("Find Next");
    bb.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          gtf.saveComment();
          GameTreeCursor cur = gtf.getCurrentNode();
          GameTree tt = gtf.getGameTree();
          // The result is read from cur, which is handed to gotoNode afterwards; the boolean only
          // says whether a match was found.
          boolean found = tt.gotoCommentNodeContaining(tf.getText(), cur);
          if(found) {
            if(msgLabel.getText() != "[]") {
              msgLabel.setText("[]");
              // Invalidating the label and validating the frame lays it out again so the new label
              // text fits.
              msgLabel.invalidate();
              validate();
            }
            gtf.gotoNode(cur);
          } else {
            msgLabel.setText("[Not Found]");
            msgLabel.invalidate();
            validate();
          }
        }});
    gbc.gridwidth = 1;
    gbc.gridx = 1;
    gbc.gridy = 1;
    add(bb, gbc);
    msgLabel = new Label("[]");
    gbc.gridwidth = 2;
    gbc.gridx = 0;
    gbc.gridy = 2;
    add(msgLabel, gbc);

    pack();
  }
}
