/*
 * Turns key presses aimed at a GameTreeFrame into its navigation steps: Left goes back, Right and
 * comma go forward along the default line, Up and Down jump to branches, and Home and End go to
 * the start and the end.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ArrowKeyAdapter extends KeyAdapter {
  final GameTreeFrame frame;
  ArrowKeyAdapter(GameTreeFrame frame) {
    this.frame = frame;
  }
  public void keyPressed(KeyEvent e) {
    int kc = e.getKeyCode();
    if (kc == KeyEvent.VK_LEFT)
      frame.back();
    else
    if (kc == KeyEvent.VK_RIGHT)
      frame.defaultForward();
    else
    if (kc == KeyEvent.VK_COMMA)
      frame.defaultForward();
    else
    if (kc == KeyEvent.VK_UP)
      frame.bkwdToBranch();
    else
    if (kc == KeyEvent.VK_DOWN)
      frame.fwdDefaultToBranch();
    else
    if (kc == KeyEvent.VK_HOME)
      frame.backToStart();
    else
    if (kc == KeyEvent.VK_END)
      frame.fwdDefaultToEnd();
  }
}
