import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/** This is the main application object.  It keeps track of the
 *  list of GameTreeFrames.
 *  It also owns the preferences and does all the global work.
 *  It also owns the log window.
 */
public class GameTreeApp implements ErrorReporter, MessageDisplayer {
  /**
   * Frames in creation order; the dialog indices rely on this order.
   */
  protected Vector gtFrameVec;
  protected KWLogWindow logWindow;
  protected int nframe = 0;
  protected KWPrefsThing prefsThing;
  public int ititle = 0;
  protected boolean diskAccess = true;

  protected TreeCompareWindow tcw;
  protected int defaultLocationX, defaultLocationY;

  /**
   * Order matters: the log window must exist before messages, prefs are read before getDefaults
   * uses them, and defaults are set before the first frame is placed.
   */
  public GameTreeApp(boolean da) {
    diskAccess = da;
    gtFrameVec = new Vector();
    logWindow = new KWLogWindow("Log Window");
    logWindow.setLocation(20,100);
    showMessageFront(startupText());
    prefsThing = getPrefsThing();
    prefsThing.readPrefs();
    getDefaults();
    newFrame();
  }

  public GameTreeApp() {
    this(true);
  }
  
  /** Subclasses may override this to change the startup text. */
  public String startupText()
  { return "** Jgame 0.9a2, xx December 2011 **\n" +
      "http://games.example/jgame/    maintainer@games.example\n" +
      "Please read the HTML documentation which came with this application.\n\n" +
      "(Feel free to close this window.  It will reappear if there are messages.)\n\n";
  }
  
  /**
   * The frameBounds pref must be a Rectangle; only its location is used, else 10,10.
   */
  protected void getDefaults() {
    Object fbObj = getPref("frameBounds");
    if(fbObj != null) {
	    Rectangle defaultBounds = (Rectangle) fbObj;
	    defaultLocationX = defaultBounds.getLocation().x;
	    defaultLocationY = defaultBounds.getLocation().y;    	
    }
    else {
      defaultLocationX = 10;
      defaultLocationY = 10;
    }
  }

  /** This function should be overridden in any subclass; the base
      version only warns and returns a bare KWPrefsThing. */
  protected KWPrefsThing getPrefsThing() {
    showMessageFront("[warning: subclass of GameTreeApp failed to override initPrefs()]\n\n");
    return new KWPrefsThing(null,this,this);
  }

  public void newFrame() {
    // ititle is bumped even when no frame is created.
    GameTreeFrame gtf = newGameTreeFrame("Untitled " + (ititle++));
    if(gtf != null) {
      gtf.setDiskAccess(diskAccess);
      installNewFrame(gtf);
    }
  }

  public void newFrame(GameTree gt) {
    GameTreeFrame gtf = newGameTreeFrame(gt);
    if(gtf != null) {
      gtf.setDiskAccess(diskAccess);
      installNewFrame(gtf);
    }
  }

  /**
   * Installation runs init first, so the cursor is applied afterwards.
   */
  public void newFrame(GameTree gt, GameTreeCursor cc) {
    GameTreeFrame gtf = newGameTreeFrame(gt);
    if(gtf != null) {
      gtf.setDiskAccess(diskAccess);
      installNewFrame(gtf);
      gtf.gotoCursor(cc);
    }
  }

  protected void installNewFrame(GameTreeFrame gtf) {
    // i4 cycles 0..3, giving offsets 0, 10, 20, 30; the fifth frame lands back on the default
    // spot.
    int i4 = nframe%4;
    nframe++;
    gtf.init();
    // cascade new frames over four positions
    gtf.setLocation(defaultLocationX + 10*i4, defaultLocationY + 10*i4);
    gtFrameVec.addElement(gtf);
    gtf.setVisible(true);
    if(tcw != null)
      tcw.addFrame(gtf);
  }

  /**
    This function must be overridden in order to use this class.  It should
    do nothing more than create a GameTreeFrame. */
  protected GameTreeFrame newGameTreeFrame(String wtitle) { return null; }

  /**
    This function must be overridden in order to use this class.  It should
    do nothing more than create a GameTreeFrame. */
  protected GameTreeFrame newGameTreeFrame(GameTree gt) { return null; }


  /**
   * Removing the last frame exits at once, before the compare window hears of it.
   */
  public void removeFrame(GameTreeFrame gtf) {
    gtFrameVec.removeElement(gtf);
    if(gtFrameVec.size() == 0) System.exit(0);
    if(tcw != null)
      tcw.removeFrame(gtf);
  }

  public void treeChanged(GameTreeFrame gtf) {
    if(tcw != null)
      tcw.treeChanged(gtf);
  }

  /**
   * Frames are taken out of the list from the end before each quits; the program then exits even
   * if none were left.
   */
  public void quit() {
    while(!gtFrameVec.isEmpty()) {
      GameTreeFrame gtf = (GameTreeFrame) gtFrameVec.lastElement();
      gtFrameVec.removeElementAt(gtFrameVec.size()-1);
      gtf.quit();
    }
    System.exit(0);
  }

  /**
   * Shallow copy: callers can't change the list, but get the same frame objects.
   */
  public Vector getFrameVec() { return (Vector) gtFrameVec.clone(); }
  public Object getPref(String key) { return prefsThing.getPref(key); }
  /**
   * Saves immediately on each call; use setPrefNoSave for batches.
   */
  public void setPref(String key, Object val) {
    prefsThing.setPref(key,val);
    prefsThing.savePrefs();
  }
  /** This version doesn't automatically save the preferences, (useful
    if many are to be set) but if you use this, you must make sure to call
    savePrefs when you are ready. */
  public void setPrefNoSave(String key, Object val) { prefsThing.setPref(key,val); }
  public void savePrefs() { prefsThing.savePrefs(); }

  public void showMessageFront(String s) {
    logWindow.appendAndShow(s + "\n");
  }

  public void showMessageBack(String s) {
    logWindow.appendAndVis(s + "\n");
  }

  public void reportError(String s) {
    logWindow.appendAndShow("\n**** ERROR:\n" + s + "\n\n");
  }

  /**
   * The dialog is modal, so setVisible returns only after it is disposed; answer is null on
   * Cancel.
   */
  public GameTreeFrame chooseFrame(Frame frame, String title, String msg) {
    ChooseFrameDialog1 x = new ChooseFrameDialog1(this,frame,title,msg);
    x.setVisible(true);
    return x.answer;
  }

  /**
   * The compare window is made once and reused.
   */
  public void treeCompare(GameTreeFrame gt) {
    if(tcw == null) {
      tcw = new TreeCompareWindow(this,gt);
      tcw.setLocation(120,120);
    }
    tcw.setVisible(true);
  }

  static class ChooseFrameDialog1 extends Dialog {
    private static final long serialVersionUID = 1L;
    public GameTreeFrame answer;
    Choice frameChoice;
    final GameTreeApp app;

    public ChooseFrameDialog1(final GameTreeApp app, Frame frame, String title, String msg) {
      super(frame,title,true);
      this.app = app;
      answer = null;
      add("Center",new Label(msg));
      Panel xPanel = new Panel();
      frameChoice = new Choice();
      // Choice indices match gtFrameVec only while the list is unchanged since the dialog was
      // built.
      for(int ii=0; ii<app.gtFrameVec.size(); ii++) {
          frameChoice.add(((GameTreeFrame) app.gtFrameVec.elementAt(ii)).getTitle());
      }
      xPanel.add(frameChoice);
      Button cb = new Button("<-- Choose this one");
      cb.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
              // With no frames the index is -1 and elementAt throws.
              int fn = frameChoice.getSelectedIndex();
              answer = (GameTreeFrame) app.gtFrameVec.elementAt(fn);
              dispose();
            }});
      xPanel.add(cb);
      Button cnb = new Button("Cancel");
      cnb.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
              answer = null;
              dispose();
            }});
      xPanel.add(cnb);
      add("South",xPanel);
      pack();
    }
  }
}
