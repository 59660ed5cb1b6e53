/*
 * Clicking the strip that replaces a hidden comment area reopens that area and ticks the Show
 * Comments item to match.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CollapsedCommentMouseListener extends MouseAdapter {
  final GameTreeFrame frame;
  CollapsedCommentMouseListener(GameTreeFrame frame) {
    this.frame = frame;
  }
  public void mouseClicked(MouseEvent e) {
    frame.setShowComments(true);
    frame.showCommentsMI.setState(true);
  }
}
