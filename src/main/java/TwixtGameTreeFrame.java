/*
 * A Twixt window that adds menus for new boards of a chosen size, Twixteus import, node
 * reflection, a choice of two board UIs and a game-record import window. iui decides which UI
 * getCompatibleUI builds, and switching it rebuilds the UI for the current tree. Reflection copies
 * the current move, asks the tree to reflect, and then unmakes the old move and makes the new one
 * in both the board UI and the history. Trees count as compatible only when their board sizes
 * match.
 */
import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

public class TwixtGameTreeFrame extends GameTreeFrame
{
  private static final long serialVersionUID = 1L;

  protected static final int UI_ORIG=0;
  protected static final int UI_DB  =1;

  protected int iui;

  /**
   * The two items act as a radio pair: selecting one unchecks the other, and unchecking the active
   * one checks it again.
   */
  private CheckboxMenuItem ui_o, ui_d;

  public TwixtGameTreeFrame(GameTreeApp ma, GameTree gt, String wtitle)
  {
    super(ma,gt,wtitle);

    iui=UI_ORIG;
    // Sets the history pane's horizontal weight to 0.5 in its grid-bag layout.
    historyGBC.weightx=0.5;
  }
  public void init()
  {
    super.init();

    fileMenu.addSeparator();
    Menu nbdMenu=new Menu("New board of size...");
    // Size 24 is listed first as a shortcut above the full 12 to 36 list, so it appears twice.
    addNBMItem(nbdMenu,24);
    nbdMenu.addSeparator();
    for (int kk=12; kk<=36; kk++) addNBMItem(nbdMenu,kk);
    fileMenu.add(nbdMenu);
    MenuItem itwf=new MenuItem("Import Twixteus file...");
    fileMenu.add(itwf);
    itwf.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
	{
	  importTwixteusFile();
	}
      });

    moveMenu.addSeparator();

    MenuItem xxrrefh=new MenuItem("Reflect current node horizontally");
    moveMenu.add(xxrrefh);
    xxrrefh.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
	{ reflectHCurrentNode(); }
      });
    MenuItem xxrrefv=new MenuItem("Reflect current node vertically");
    moveMenu.add(xxrrefv);
    xxrrefv.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
	{ reflectVCurrentNode(); }
      });

    miscMenu.addSeparator();

    Menu uiMenu=new Menu("UI");
    ui_o=new CheckboxMenuItem("Original",iui==UI_ORIG);uiMenu.add(ui_o);
    ui_o.addItemListener(new ItemListener()
      { public void itemStateChanged(ItemEvent e)
	{if (e.getStateChange()==ItemEvent.SELECTED)
	{
	  // The UI is rebuilt at once for the current tree, not just recorded for later.
	  iui=UI_ORIG;installNewUI(getCompatibleUI(gameTree));validate();
	  ui_d.setState(false);
	}else{ui_o.setState(true);}}});
    ui_d=new CheckboxMenuItem("DB",iui==UI_DB);uiMenu.add(ui_d);
    ui_d.addItemListener(new ItemListener()
      { public void itemStateChanged(ItemEvent e)
	{if (e.getStateChange()==ItemEvent.SELECTED)
	{
	  iui=UI_DB;installNewUI(getCompatibleUI(gameTree));validate();
	  ui_o.setState(false);
	}else{ui_d.setState(true);}}});
    miscMenu.add(uiMenu);

    miscMenu.addSeparator();

    MenuItem mpp=new MenuItem("Import game records...",new MenuShortcut(KeyEvent.VK_I,false)); miscMenu.add(mpp);
    mpp.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
	{
	  TwixtImportWindow tiw=new TwixtImportWindow("Game Record Import",mainApp);
	  tiw.setLocation(150,150); tiw.setVisible(true);
	}
      }
			  );
  }
  private void addNBMItem(Menu mm, final int i)
  {
    MenuItem bmg; mm.add(bmg=new MenuItem(""+i));
    bmg.addActionListener(new ActionListener()
      { public void actionPerformed(ActionEvent e)
	{
	  TwixtGameTree tgtree=new TwixtGameTree(i);
	  // A window that already holds a game opens the new board in another frame. Otherwise the
	  // tree is replaced here and ititle is bumped for the title.
	  if (isNonEmpty()) mainApp.newFrame(tgtree);
	  else replaceTree(tgtree,"Untitled "+mainApp.ititle++);
	}
      }
			  );
  }

  public GameUI getCompatibleUI(GameTree gt)
  {
    TwixtGameTree tgt=(TwixtGameTree)gt;
    GameUI tui;
    // Both UIs are built for the tree's board size, which is why trees of different sizes are not
    // compatible.
    if (iui==UI_DB) tui=new TwixtGameUI_DB(tgt.getSize(),this,mainApp);
    else tui=new TwixtGameUI(tgt.getSize(),this,mainApp);
    return tui;
  }
  protected boolean compatibleGameTrees(GameTree gt1, GameTree  gt2)
  {
    TwixtGameTree tgt1=(TwixtGameTree)gt1;
    TwixtGameTree tgt2=(TwixtGameTree)gt2;
    if (tgt1.getSize()==tgt2.getSize()) return true;
    else return false;
  }
  protected GameTree readGameTree(DataInputStream dis) { return new TwixtGameTree(dis); }

  protected boolean tiesPossible() { return true; }


  private void reflectHCurrentNode()
  {
    TwixtGameTree tgtree=(TwixtGameTree)gameTree;
    TwixtGameMove m=null;
    // The move is copied before reflecting, because reflectHXNode mirrors move objects in place
    // and the old position is needed to unmake it. m2 is read afterwards, since the cursor may now
    // rest on a merged node.
    TwixtGameMove mx=(TwixtGameMove)tgtree.currentMove(current);
    if (mx!=null) m=(TwixtGameMove)mx.duplicate();
    // A false result means reflection is not allowed here, and nothing is redrawn.
    if (tgtree.reflectHXNode(current))
    {
      gameUI.clearAnnotations();
      if (m!=null)
      {
	TwixtGameMove m2=(TwixtGameMove)tgtree.currentMove(current);
	gameUI.unmakeMove(m);
	gameUI.makeMove(m2);
	historyTA.unmakeMove(m);
	historyTA.makeMove(m2);
      }
      finishUI();
    }
  }
  private void reflectVCurrentNode()
  {
    TwixtGameTree tgtree=(TwixtGameTree)gameTree;
    TwixtGameMove m=null;
    TwixtGameMove mx=(TwixtGameMove)tgtree.currentMove(current);
    if (mx!=null) m=(TwixtGameMove)mx.duplicate();
    if (tgtree.reflectVXNode(current))
    {
      gameUI.clearAnnotations();
      if (m!=null)
      {
	TwixtGameMove m2=(TwixtGameMove)tgtree.currentMove(current);
	gameUI.unmakeMove(m);
	gameUI.makeMove(m2);
	historyTA.unmakeMove(m);
	historyTA.makeMove(m2);
      }
      finishUI();
    }
  }

  private void importTwixteusFile()
  {
    // The pending comment is saved and unsaved changes are warned about before the dialog; a null
    // file name means the user cancelled.
    saveComment(); warnSave();
    FileDialog fd=new FileDialog(this,"Import Twixteus file...",FileDialog.LOAD);
    fd.setVisible(true);
    String fname=fd.getFile();
    if (fname==null)
    {
      return; // cancelled
    }
    String fullpath=fd.getDirectory()+fname;
    try
    {
      FileInputStream fis=new FileInputStream(fullpath);
      BufferedInputStream bis=new BufferedInputStream(fis);
      DataInputStream dis=new DataInputStream(bis);
      // The parsed tree replaces this window's tree through reinit. Any exception is printed and
      // reported with its message.
      GameTree gtx=TwixteusParser.twixteus2TGTree(dis);
      fis.close();
      reinit(gtx,null); // wtitle
    }
    catch (Exception e) { e.printStackTrace(); reportError("!! Import failed: "+e.getMessage()); }
  }
}
