import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.After;

/** Drives the programs as a user does: menu items, buttons, dialogs and clicks, through their own listeners. */
public abstract class GuiTestSupport {

  /** Closes every window of the test without GameTreeApp.removeFrame, which exits on the last frame. */
  @After
  public void disposeWindows() {
    for (Window w : Window.getWindows()) w.dispose();
  }

  static GameTreeFrame frame(GameTreeApp app, int i) {
    return (GameTreeFrame) app.getFrameVec().elementAt(i);
  }

  static String log(GameTreeApp app) {
    return app.logWindow.ta.getText();
  }

  /** Plays Hex moves such as "c2" in turn at the frame's current node. */
  static void play(GameTreeFrame f, String... moves) {
    for (String m : moves) f.makeMove(new HexGameMove(m, f.iturn));
  }

  /** The moves from the root to the frame's current node, as the tree names them. */
  static String line(GameTreeFrame f) {
    return line(f.gameTree().movesOnBoardF(f.getCurrentNode()));
  }

  static String line(Vector moves) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < moves.size(); i++) sb.append(i > 0 ? " " : "").append(moves.elementAt(i));
    return sb.toString();
  }

  /** Imports text through Misc > Import game records... with a format, games and size choice. */
  static void importText(GameTreeFrame f, String text, String format, String games, String size) {
    Window w = importWindow(f, format, games, size);
    component(w, java.awt.TextArea.class, 0).setText(text);
    press(w, "*Import from window*");
  }

  /** Imports a file that holds the text, through the import window's file button and its file dialog. */
  static void importFile(GameTreeFrame f, File file, String text, String format) throws Exception {
    java.nio.file.Files.write(file.toPath(), text.getBytes());
    Window w = importWindow(f, format, "Single game", "(automatic)");
    answerFileDialog(file);
    press(w, "*Import from file*");
  }

  private static Window importWindow(GameTreeFrame f, String format, String games, String size) {
    menu(f, "Import game records...");
    Class<? extends Window> type = f instanceof HexGameTreeFrame ? HexImportWindow2.class : TwixtImportWindow.class;
    Window w = window(type);
    component(w, Choice.class, 0).select(format);
    component(w, Choice.class, 1).select(games);
    component(w, Choice.class, 2).select(size);
    return w;
  }

  /** A menu item by its label, or by the labels of its menus and its own, e.g. "Set bookmark", "Bookmark 1". */
  static MenuItem item(java.awt.Frame f, String... path) {
    MenuBar mb = f.getMenuBar();
    for (int i = 0; i < mb.getMenuCount(); i++) {
      MenuItem mi = find(mb.getMenu(i), path, 0);
      if (mi != null) return mi;
    }
    throw new AssertionError("no menu item " + String.join(" > ", path));
  }

  private static MenuItem find(Menu m, String[] path, int k) {
    for (int i = 0; i < m.getItemCount(); i++) {
      MenuItem mi = m.getItem(i);
      boolean hit = path[k].equals(mi.getLabel());
      if (hit && k == path.length - 1) return mi;
      if (mi instanceof Menu) {
        MenuItem sub = find((Menu) mi, path, hit ? k + 1 : k);
        if (sub != null) return sub;
      }
    }
    return null;
  }

  /** Chooses a menu item; a check item changes its state. */
  static void menu(java.awt.Frame f, String... path) {
    MenuItem mi = item(f, path);
    String label = mi.getLabel();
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

  /** The n-th component of a type inside a container, in the order a user tabs through them. */
  static <T> T component(Container c, Class<T> type, int n) {
    Vector<T> found = new Vector<T>();
    collect(c, type, found);
    return found.elementAt(n);
  }

  private static <T> void collect(Container c, Class<T> type, Vector<T> found) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) found.addElement(type.cast(k));
      if (k instanceof Container) collect((Container) k, type, found);
    }
  }

  static Button button(Container c, String label) {
    Vector<Button> all = new Vector<Button>();
    collect(c, Button.class, all);
    for (Button b : all) if (label.equals(b.getLabel())) return b;
    return null;
  }

  static void press(Container c, String label) {
    Button b = button(c, label);
    if (b == null) throw new AssertionError("no button " + label);
    ActionEvent e = new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label);
    for (ActionListener l : b.getActionListeners()) l.actionPerformed(e);
  }

  /** The open window of a class, such as a frame that a menu item opened. */
  static <T> T window(Class<T> type) {
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing()) return type.cast(w);
    throw new AssertionError("no window " + type.getName());
  }

  /** Moves a scrollbar as a user drags it: its value, then its listeners. */
  static void drag(Scrollbar sb, int value) {
    sb.setValue(value);
    AdjustmentEvent e = new AdjustmentEvent(sb, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, sb.getValue());
    for (AdjustmentListener l : sb.getAdjustmentListeners()) l.adjustmentValueChanged(e);
  }

  /** Lets the pending AWT events run. */
  static void settle() throws Exception {
    EventQueue.invokeAndWait(() -> { });
  }

  /** Waits, on another thread, for the next modal dialog and answers it as a user would. */
  private static void whenShown(final Class<? extends Dialog> type, final java.util.function.Consumer<Dialog> user) {
    Thread t = new Thread(() -> {
      for (int i = 0; i < 500; i++) {
        for (Window w : Window.getWindows()) {
          if (type.isInstance(w) && w.isShowing() && (type == FileDialog.class || !(w instanceof FileDialog))
              && modalLoopStarted((Dialog) w)) {
            EventQueue.invokeLater(() -> user.accept((Dialog) w));
            return;
          }
        }
        try { Thread.sleep(20); } catch (InterruptedException e) { return; }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  /** A modal dialog closed before its loop starts leaves its caller blocked for good, so answers wait for it. */
  private static boolean modalLoopStarted(Dialog d) {
    try {
      Field f = Dialog.class.getDeclaredField("secondaryLoop");
      f.setAccessible(true);
      return f.get(d) != null;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** Answers the next file dialog with the given file, as its OK button would. */
  static void answerFileDialog(final File file) {
    whenShown(FileDialog.class, d -> {
      FileDialog fd = (FileDialog) d;
      fd.setDirectory(file.getParent() + File.separator);
      fd.setFile(file.getName());
      fd.setVisible(false);
    });
  }

  /** Answers the next dialog by pressing a button, after picking item n of its choice where n >= 0. */
  static void answer(final String buttonLabel, final int n) {
    whenShown(Dialog.class, d -> {
      if (n >= 0) component(d, Choice.class, 0).select(n);
      press(d, buttonLabel);
    });
  }

  static Object field(Object o, String name) throws Exception {
    Class<?> c = o.getClass();
    while (true) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        c = c.getSuperclass();
        if (c == null) throw e;
      }
    }
  }

  /** Presses the mouse on a Hex cell such as "c2", where the board draws it. */
  static void clickHex(GameTreeFrame f, String cell, int modifiers) {
    HexGameMove m = new HexGameMove(cell, 0);
    HexBoardCanvas3 b = (HexBoardCanvas3) f.gameUI.getComponent();
    for (int y = 0; y < b.getHeight(); y++)
      for (int x = 0; x < b.getWidth(); x++) {
        HexBoardCanvas3.intPt p = b.ptToHex(x, y);
        if (p.x == m.x && p.y == m.y) {
          b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, modifiers, x + 3, y + 3, 1, false));
          return;
        }
      }
    throw new AssertionError("cell not on the board: " + cell);
  }

  /** Presses the mouse on a Twixt hole, or on a point between holes, of an unturned board. */
  static void clickTwixt(GameTreeFrame f, double bx, double by, int modifiers) throws Exception {
    Component b = f.gameUI.getComponent();
    int gridx = (Integer) field(b, "gridx");
    int x = (Integer) field(b, "ox") + (int) Math.round(bx * gridx);
    int y = (Integer) field(b, "oy") + (int) Math.round(by * gridx);
    b.dispatchEvent(new MouseEvent(b, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y, 1, false));
  }

  static BufferedImage snapshot(Component c) {
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    c.paint(img.getGraphics());
    return img;
  }

  static int differ(BufferedImage a, BufferedImage b) {
    int n = 0;
    for (int x = 0; x < a.getWidth(); x++)
      for (int y = 0; y < a.getHeight(); y++)
        if (a.getRGB(x, y) != b.getRGB(x, y)) n++;
    return n;
  }
}
