import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.junit.After;

/** Drives the programs as a user does: menu items, buttons and check items fired through their own listeners. */
public abstract class GuiTestSupport {

  /** Closes every window of the test without GameTreeApp.removeFrame, which exits on the last frame. */
  @After
  public void disposeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  /** The frame that the apps below answer to Misc's frame chooser dialog. */
  static GameTreeFrame chosen;

  static HexGameTreeApp hexApp() {
    return new HexGameTreeApp(false) {
      public GameTreeFrame chooseFrame(Frame f, String title, String msg) { return chosen; }
    };
  }

  static TwixtGameTreeApp twixtApp() {
    return new TwixtGameTreeApp(false) {
      public GameTreeFrame chooseFrame(Frame f, String title, String msg) { return chosen; }
    };
  }

  /** Plays Hex moves such as "c2" in turn at the frame's current node. */
  static void play(GameTreeFrame f, String... moves) {
    for (String m : moves) f.makeMove(new HexGameMove(m, f.iturn));
  }

  /** The moves from the root to the frame's current node, as the tree names them. */
  static String line(GameTreeFrame f) {
    StringBuffer sb = new StringBuffer();
    java.util.Vector v = f.gameTree().movesOnBoardF(f.getCurrentNode());
    for (int i = 0; i < v.size(); i++) sb.append(i > 0 ? " " : "").append(v.elementAt(i));
    return sb.toString();
  }

  /** Lets the pending AWT events run. */
  static void settle() throws Exception {
    EventQueue.invokeAndWait(() -> { });
  }

  /** Answers the next file dialog with the given file, as its OK button would, from another thread. */
  static void answerFileDialog(final java.io.File file) {
    Thread t = new Thread(() -> {
      for (int i = 0; i < 500; i++) {
        for (Window w : Window.getWindows()) {
          if (w instanceof FileDialog && w.isShowing()) {
            FileDialog fd = (FileDialog) w;
            fd.setDirectory(file.getParent() + java.io.File.separator);
            fd.setFile(file.getName());
            fd.setVisible(false);
            return;
          }
        }
        try { Thread.sleep(20); } catch (InterruptedException e) { return; }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** The open window of a class, such as a dialog-like frame that a menu item opened. */
  static <T> T window(Class<T> type) {
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing()) return type.cast(w);
    throw new AssertionError("no window " + type.getName());
  }

  /** Moves a scrollbar as a user drags it: its value, then its listeners. */
  static void drag(java.awt.Scrollbar sb, int value) {
    sb.setValue(value);
    java.awt.event.AdjustmentEvent e = new java.awt.event.AdjustmentEvent(sb,
        java.awt.event.AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, java.awt.event.AdjustmentEvent.TRACK, sb.getValue());
    for (java.awt.event.AdjustmentListener l : sb.getAdjustmentListeners()) l.adjustmentValueChanged(e);
  }

  static GameTreeFrame frame(GameTreeApp app, int i) {
    return (GameTreeFrame) app.getFrameVec().elementAt(i);
  }

  static String log(GameTreeApp app) {
    return app.logWindow.ta.getText();
  }

  static MenuItem item(Frame f, String path) {
    MenuBar mb = f.getMenuBar();
    for (int i = 0; i < mb.getMenuCount(); i++) {
      MenuItem mi = find(mb.getMenu(i), path);
      if (mi != null) return mi;
    }
    throw new AssertionError("no menu item " + path);
  }

  private static MenuItem find(Menu m, String label) {
    for (int i = 0; i < m.getItemCount(); i++) {
      MenuItem mi = m.getItem(i);
      if (label.equals(mi.getLabel())) return mi;
      if (mi instanceof Menu) {
        MenuItem sub = find((Menu) mi, label);
        if (sub != null) return sub;
      }
    }
    return null;
  }

  static void menu(Frame f, String label) {
    MenuItem mi = item(f, label);
    if (mi instanceof CheckboxMenuItem) {
      CheckboxMenuItem cb = (CheckboxMenuItem) mi;
      cb.setState(!cb.getState());
      ItemEvent e = new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, label,
          cb.getState() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
      for (ItemListener l : cb.getItemListeners()) l.itemStateChanged(e);
    } else {
      ActionEvent e = new ActionEvent(mi, ActionEvent.ACTION_PERFORMED, mi.getActionCommand());
      for (ActionListener l : mi.getActionListeners()) l.actionPerformed(e);
    }
  }

  static Button button(Container c, String label) {
    for (Component k : c.getComponents()) {
      if (k instanceof Button && label.equals(((Button) k).getLabel())) return (Button) k;
      if (k instanceof Container) {
        Button b = button((Container) k, label);
        if (b != null) return b;
      }
    }
    return null;
  }

  /** The n-th component of a type inside a container, in the order a user tabs through them. */
  static <T> T component(Container c, Class<T> type, int n) {
    java.util.Vector<T> found = new java.util.Vector<T>();
    collect(c, type, found);
    return found.elementAt(n);
  }

  private static <T> void collect(Container c, Class<T> type, java.util.Vector<T> found) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) found.addElement(type.cast(k));
      if (k instanceof Container) collect((Container) k, type, found);
    }
  }

  static void press(Container c, String label) {
    Button b = button(c, label);
    if (b == null) throw new AssertionError("no button " + label);
    ActionEvent e = new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label);
    for (ActionListener l : b.getActionListeners()) l.actionPerformed(e);
  }
}
