/*
 * On a close request, offers to save unsaved tree changes, unregisters the frame from the
 * application, then disposes the window.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
  final GameTreeFrame frame;
  WindowCloseAdapter(GameTreeFrame frame) {
    this.frame = frame;
  }
  public void windowClosing(WindowEvent e) {
    frame.warnSave();
    frame.mainApp.removeFrame(frame);
    e.getWindow().dispose();
  }
}
