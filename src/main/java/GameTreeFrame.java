/*
 * Runs one window onto a game tree, with a cursor named current marking the node shown. Navigation
 * actions move that cursor in the tree and then report the change to the registered GameListener
 * objects: the board UI, the history area and the traversal history. Each of these actions ends in
 * finishUI, which redraws the turn, next-move marks, comment and value. Most paths call
 * saveComment first, so text typed for a node is written to that node before the cursor leaves it.
 * After construction, init must run to read preferences, get the board UI from the subclass, lay
 * out buttons, board, comment and history areas, and build menus and key handling. Later, reinit
 * and installNewUI swap the tree or board without rebuilding the rest, while subclasses supply the
 * board UI, tree reading and the compatibility test used by merging.
 */
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.util.Vector;

/**
 * Generic handler for Frame in most Game Frame apps
 */

public abstract class GameTreeFrame extends Frame 
  implements GameUIListener, GameListener
{
  private static final long serialVersionUID = 1L;

  protected GameTreeApp mainApp;
  protected GameUI gameUI;
  protected GameTree gameTree;
  protected GameHistoryTextArea historyTA;
  protected TextArea commentTA;
  protected String title;
  /**
   * Side to move at the shown node; every single-move step flips it with 3-iturn, which maps 1 to
   * 2 and 2 to 1.
   */
  protected int iturn;
  /**
   * Kept so removeOldUI and installNewUI can take out and add the menus that the board UI
   * supplies.
   */
  protected MenuBar mb;

  // counts edits to the comment area since the comment was last shown or saved:
  protected int commentTAChanges=0;
  
  // menus:
  protected Menu fileMenu, moveMenu, miscMenu; 
  
  /**
   * Labels carry the player names and are rewritten by renameWinButtons whenever names change.
   */
  protected Button p1WinButton,p2WinButton;
  protected Button p1FavButton,p2FavButton;
  protected Button tieButton;
  protected Menu setBMMenu,goBMMenu;
  /**
   * Receives each broadcast in the order listeners were added; init adds the board UI first, then
   * the history area, then the traversal history. installNewUI appends a new board UI after them.
   */
  protected Vector gameListeners = new Vector();
  
  /**
   * These three items act as one radio group: each listener unticks the other two, and re-ticks
   * its own item when the user tries to clear it.
   */
  protected CheckboxMenuItem pv_a,pv_1,pv_2; // items in misc menu
  /**
   * Only the size of the saved frameBounds preference is kept; when it is null, init packs the
   * frame instead.
   */
  protected Dimension defaultSize;

  /**
   * current is the cursor that all navigation moves. bookmark has ten slots, but the menus only
   * use indices 1 to 9, so slot 0 stays empty.
   */
  protected GameTreeCursor current, bookmark[];
  protected String p1Name, p2Name;
    
  /**
   * Swapped in for the comment area when comments are hidden; its color tells whether the current
   * node has a comment, and a click reopens the comment area.
   */
  protected Panel collapsedCommentPanel;
  
  protected Color noCommentColor = new Color(255, 255, 255); // white
  protected Color yesCommentColor = new Color(250, 20, 20); // bright red
  
  protected int ccPanelx = 20; // size of colored panel showing whether
  protected int ccPanely = 3;  // comment exists

  /**
   * Listens to the same broadcasts as the board, so Retrace and Unretrace can walk its steps;
   * reinit replaces it with a fresh one for a new tree.
   */
  protected TreeTraversalHistory treeTravHist;
  
  protected boolean diskAccess = true;
  /**
   * When true, showNextMoves draws no next-move marks at all, though the last move is also skipped
   * since the method returns early.
   */
  protected boolean hideNextMoves = false;
  protected CheckboxMenuItem hideNextMovesMI;
  protected CheckboxMenuItem showCommentsMI;
  protected CheckboxMenuItem showHistoryMI;
  
  /**
   * Current visibility of the history and comment areas; readPrefs may override these defaults,
   * and the Misc menu toggles them through setShowHistory and setShowComments.
   */
  protected boolean showHistory = true;
  protected boolean showComments = true;
  
  // constraints for history and comments:
  protected GridBagConstraints historyGBC, commentsGBC;
  
  // default size of comment and history areas (in chars):
  protected int historyRows = 7;
  protected int historyColumns = 20;
  protected int commentRows = 3;
  protected int commentColumns = 30;
  
  /*
   * GameUI stuff
   */

  abstract protected GameUI getCompatibleUI(GameTree gt);

  /**
   * Only prepares layout constraints and the collapsed-comment strip; the window contents are
   * built later by init. The history area takes column 1 across rows 0 to 2, beside the value
   * buttons, navigation buttons and board in column 0. The comment area spans both columns in row
   * 3 below them.
   */
  public GameTreeFrame(GameTreeApp ma, GameTree gt, String wtitle) {
    mainApp = ma;
    gameTree = gt;
    title = wtitle;

    historyGBC = new GridBagConstraints();
    historyGBC.gridx = 1;
    historyGBC.gridy = 0;
    historyGBC.gridheight = 3;
    historyGBC.fill = GridBagConstraints.BOTH;
    historyGBC.weightx= 1.0;

    commentsGBC = new GridBagConstraints();
    commentsGBC.gridx = 0;
    commentsGBC.gridy = 3;
    commentsGBC.gridwidth = 2;
    commentsGBC.fill = GridBagConstraints.BOTH;
        
    collapsedCommentPanel = new Panel();
    collapsedCommentPanel.setSize(ccPanelx, ccPanely);
    collapsedCommentPanel.addMouseListener(new CollapsedCommentMouseListener(this));
  }

  /**
   * Each preference is applied only when present, so the field defaults stand otherwise. A stored
   * frameBounds must be a Rectangle and the two flags must be Booleans, or the casts fail.
   */
  protected void readPrefs() {
    Object o;
    Rectangle db = null;
    o = mainApp.getPref("frameBounds");
    if (o != null) {
      db = (Rectangle) o;
      defaultSize = db.getSize();
    }
    
    o = mainApp.getPref("showComments");
    if (o != null)
      showComments = ((Boolean) o).booleanValue();
    
    o = mainApp.getPref("showHistory");
    if (o != null)
      showHistory = ((Boolean) o).booleanValue();
  }
  
  public void setDiskAccess(boolean da) {
    diskAccess = da;
  }
  
  /**
   * Build order matters. The player names and both text areas must exist before doLayoutX labels
   * buttons and places the areas. makeMenus reads the board UI menus and the tree's point of view,
   * and refreshBoard needs current and the UI. addNotify makes the frame displayable before any of
   * this.
   */
  public void init()
  { addNotify() ;
    // Without a tree nothing is built, so gameUI, current and the text areas stay null.
    if (gameTree == null) {
      reportError("!! gameTreeFrame.init:  gameTree == null");
      return;
    }
    readPrefs();
    gameUI = getCompatibleUI(gameTree);
    gameUI.addGameUIListener(this);
    addGameListener(gameUI); // REDUNDANT?
    addWindowListener(new WindowCloseAdapter(this));
    
    determineTitle();
    
    setTitle(title);
    iturn = 1; // 1=p1, 2=p2
    
    current = gameTree.newCursor();
    bookmark = new GameTreeCursor[10];

    /*
     * Get names:
     */
    
    p1Name = gameUI.p1Name();
    if (p1Name == null)
      p1Name="Player 1";
    
    p2Name = gameUI.p2Name();
    if (p2Name == null)
      p2Name="Player 2";
        
    commentTA = new TextArea(commentRows, commentColumns);
    // Each text change, typed or set by code, raises the counter that saveComment checks;
    // showComment offsets the counter for its own setText.
    commentTA.addTextListener(
      new TextListener() {
        public void textValueChanged(TextEvent e) {
          commentTAChanges++;
        } } );
    
    historyTA = new GameHistoryTextArea(historyColumns, historyRows, 10);
    addGameListener(historyTA); 
    
    treeTravHist = new TreeTraversalHistory();
    addGameListener(treeTravHist); 
    
    doLayoutX();
    makeMenus();
    initKeys();
    refreshBoard();
    
  	if (defaultSize != null)
  	  setSize(defaultSize);
  	else
  	  pack();
    
    // Focus on the frame itself lets the ArrowKeyAdapter added in initKeys receive keys straight
    // away.
    requestFocus();
  }
  
  /**
   * Undoes installNewUI: takes out the board component, the UI's menus and its listener
   * registration, then leaves gameUI null. Does nothing when no UI is installed.
   */
  protected void removeOldUI() {
    if (gameUI == null) return; 
    remove(gameUI.getComponent());
    Vector uiMenus = gameUI.getMenus();
    if (uiMenus != null)
      for (int i = 0; i < uiMenus.size(); i++)
        mb.remove((Menu) uiMenus.elementAt(i));
    removeGameListener(gameUI);
    gameUI = null;
  }
  
  /**
   * Names from the new UI pass through namesChanged, so a null name keeps the one already shown.
   * The board goes to column 0, row 2, the cell doLayoutX gives the first board, and refreshBoard
   * replays the current position onto it.
   */
  protected void installNewUI(GameUI gui) {
    if (gameUI != null)
      removeOldUI();
    
    gameUI = gui;
    namesChanged(new PlayerNameEvent(this, gameUI.p1Name(), gameUI.p2Name()));

    gameUI.addGameUIListener(this);
    addGameListener(gameUI); // REDUNDANT?
        
    GridBagConstraints gbc = new GridBagConstraints();
    
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.BOTH;
    add(gameUI.getComponent(), gbc);
    
    Vector uiMenus = gameUI.getMenus();
    if (uiMenus != null)
      for (int i = 0; i < uiMenus.size(); i++)
        mb.add((Menu) uiMenus.elementAt(i));
    
    refreshBoard();
  }

  /**
   * Needs init to have run first, since it uses historyTA, the point-of-view items and the menu
   * bar. The window keeps its size. History, traversal history, bookmarks and cursor are all reset
   * for the new tree, and a null wtitle lets determineTitle choose one.
   */
  public void reinit(GameTree gt, String wtitle) 
  { // change window tree and title, and reset board accordingly
    Dimension currentSize = getSize();

    removeOldUI();

    // Resets the history area to its start before the tree is swapped.
    historyTA.backToStart();

    gameTree = gt;
    title = wtitle;

    removeGameListener(treeTravHist);
    treeTravHist = new TreeTraversalHistory();
    addGameListener(treeTravHist); 
    
    // The point-of-view items are built once in makeMenus, so they are synced here to the new
    // tree's setting.
    pv_a.setState(gameTree.pointOfView == GameTree.PV_ALT);
    pv_1.setState(gameTree.pointOfView == GameTree.PV_P1);
    pv_2.setState(gameTree.pointOfView == GameTree.PV_P2);

    determineTitle();  
    setTitle(title);
    iturn = 1; // 1=p1, 2=p2

    current = gameTree.newCursor();
    bookmark = new GameTreeCursor[10];

    installNewUI(getCompatibleUI(gt));
    setSize(currentSize);
    validate();
    requestFocus();
    mainApp.treeChanged(this);
  }
  
  /**
   * The pending comment goes into the old tree before warnSave, so it is part of what gets written
   * if the user chooses to save.
   */
  protected void replaceTree(GameTree gt, String wtitle) {
    saveComment();
    warnSave();
    reinit(gt, wtitle);
  }
              
  /**
   * Keeps a title that is already set. Otherwise it prefers the tree's game title, then its short
   * file name, then "Untitled n" from the application's counter. The counter is read and then
   * incremented, so the next untitled window gets the following number.
   */
  protected void determineTitle() {
    if (title == null) {
      if (gameTree.gameTitle != null)
        title = gameTree.gameTitle;
      else
      if (gameTree.shortFileName != null)
        title = gameTree.shortFileName;
      else
        title=("Untitled "+(mainApp.ititle++));
    }
  }

  protected void reportError(String ee)
  { mainApp.reportError(ee);
  }
  protected void showMessageFront(String ee)
  { mainApp.showMessageFront(ee);
  }
  protected void showMessageBack(String ee)
  { mainApp.showMessageBack(ee);
  }
  
  /**
   * Shows the frame, offers to save unsaved changes, then disposes the frame whatever the answer.
   */
  public void quit()
  {
    setVisible(true);  warnSave();
    dispose();
  }
  /**
   * Asks only when the tree reports changes. Any answer other than the discard label leads to
   * saveToFile, which opens a Save As dialog when the tree has no file name yet.
   */
  protected void warnSave() {
    if (gameTree.hasChanged()) {
      KWDialog1 kwd = new KWDialog1(this, "Confirmation Dialog", 
          "There are unsaved changes to \"" +
          getTitle() +
          "\".  Do want to save the changes?", 
          new String [] {"Save the changes", "Discard the changes"} );
      kwd.setVisible(true);
      if (!kwd.answer.equals( "Discard the changes" ))
        saveToFile();
    }
    
  }

  /**
   * Column 0 is stacked with gridx 0 and the default relative row: value buttons, then navigation
   * buttons, then the board in rows 0, 1 and 2, the row installNewUI uses for a replacement board.
   * The single gbc is reused, so the board's weightx and fill come from the settings made just
   * before it.
   */
  private void doLayoutX()
  {
    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    
    Panel p1=new Panel();
    p1.setBackground(new java.awt.Color(30, 150, 230)); 
    p1WinButton=new Button(p1Name+" wins");
    p1.add(p1WinButton); 
    p1WinButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // Each value button stores its value at the current node, then showVals and a repaint
         // show it at once. How 5000 and -5000 display depends on showVals, which treats values
         // strictly between 0 and plus or minus WIN_VAL as advantage.
         gameTree.setVal(GameTree.WIN_VAL,current); showVals();
         gameUI.repaintBoard(); } } );
  	p1FavButton=new Button(p1Name+" advantage");
    p1.add(p1FavButton);
    p1FavButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         gameTree.setVal(5000,current); showVals();
         gameUI.repaintBoard(); } } );
  	
    // When tiesPossible returns false, no Tie button is made and tieButton stays null.
    if (tiesPossible()) {
  		tieButton=new Button("Tie");
  		p1.add(tieButton);
  		tieButton.addActionListener( new ActionListener() {
  		  public void actionPerformed(ActionEvent e) {
  		     gameTree.setVal(GameTree.TIE_VAL,current); showVals();
  		     gameUI.repaintBoard();
  		  } } );
  	}
  	p2FavButton=new Button(p2Name+" advantage");
  	p1.add(p2FavButton);
  	p2FavButton.addActionListener( new ActionListener() {
  	  public void actionPerformed(ActionEvent e) {
  	     gameTree.setVal(-5000,current); showVals();
  	     gameUI.repaintBoard(); } } );
  	 
  	p2WinButton=new Button(p2Name+" wins");
  	p1.add(p2WinButton);
  	p2WinButton.addActionListener( new ActionListener() {
  	  public void actionPerformed(ActionEvent e) {
  	     gameTree.setVal(-GameTree.WIN_VAL,current); showVals();
  	     gameUI.repaintBoard(); } } );
  	 
  	gbc.gridx=0;
  	gbc.weighty=0.0;
  	gbc.insets = new Insets(2, 2, 2, 2) ;
  	add(p1,gbc);
  	
  	
  	Panel p2=new Panel(); p2.setBackground(new java.awt.Color(30, 190, 230));
  	Button bmmbs=new Button("Start <-");
  	p2.add(bmmbs);
  	bmmbs.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { backToStart();
  	  }} );
  	
  	Button bmmbb=new Button("Branch <-"); p2.add(bmmbb);
  	bmmbb.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { bkwdToBranch();
  	  }} );
  	
  	Button bmmb=new Button("Back"); p2.add(bmmb);
  	bmmb.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { back();
  	  }} );
  	
   	Button bmmf=new Button("Forward"); p2.add(bmmf);
  	bmmf.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { defaultForward();
  	  }} );
  	
    Button bmmfb=new Button("-> Branch"); p2.add(bmmfb);  
  	bmmfb.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { fwdDefaultToBranch();
  	  }} );
  	
  	Button bmmfe=new Button("-> End"); p2.add(bmmfe);
  	bmmfe.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { fwdDefaultToEnd();
  	  }} );
  	
  	gbc.gridx=0;
  	gbc.weighty=0.0;
  	gbc.insets = new Insets(2, 2, 2, 2) ;
  	add(p2,gbc);
  	
  	gbc.gridx=0;
  	gbc.weightx=1.0;
  	gbc.weighty=1.0;
  	gbc.fill=GridBagConstraints.BOTH ;
  	add(gameUI.getComponent(), gbc) ;
  	
  	// A hidden comment area is replaced by the thin strip with zero vertical weight, so the board
  	// takes the freed height; when shown, the comment area gets weight 0.3.
  	if (showComments) {
  	  commentsGBC.weighty = 0.3;
  	  add(commentTA, commentsGBC);
  	} else {
  	  commentsGBC.weighty = 0.0;
  	  add(collapsedCommentPanel, commentsGBC);
  	}
  	
  	// When history is hidden, the history area is left out and column 1 stays empty.
  	if (showHistory)
  	  add(historyTA, historyGBC);
    
  }
    
  protected boolean tiesPossible() {
  	return true;
  }
    
  /**
   * Registered with the global focus manager, so it sees key presses meant for any component of
   * any window. Each frame installs its own dispatcher, and the focused-window test keeps all but
   * the active frame from reacting.
   */
  private class MyDispatcher implements KeyEventDispatcher {
    public boolean dispatchKeyEvent(KeyEvent e) {
      // Only for the frame that has focus; the comment area keeps its keys, and keys on the frame
      // itself go to its ArrowKeyAdapter.
      if(e.getID() == KeyEvent.KEY_PRESSED && e.getComponent() != commentTA && e.getComponent() != GameTreeFrame.this
         && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() == GameTreeFrame.this) {
            
        int kc=e.getKeyCode();
        
        if (kc==KeyEvent.VK_LEFT)
        {    back();        }
        else
        if (kc==KeyEvent.VK_RIGHT)
        {    defaultForward();        }
        else
        if (kc==KeyEvent.VK_UP)
        {    bkwdToBranch();        }
        else
        if (kc==KeyEvent.VK_DOWN)
        {    fwdDefaultToBranch();        }
        else
        if (kc==KeyEvent.VK_HOME)
        {    backToStart();        }
        else
        if (kc==KeyEvent.VK_END)
        {    fwdDefaultToEnd();        }
      }
      // Returning false lets the key still reach its usual target, so the focused component also
      // receives it.
      return false;
    }
  }

  /**
   * Two handlers are used because the dispatcher skips keys aimed at the frame itself. The adapter
   * also maps comma to forward, which the dispatcher does not.
   */
  public void initKeys()
  {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new MyDispatcher());
    KeyAdapter ka = new ArrowKeyAdapter(this);
    
    addKeyListener(ka);
  }

  /**
   * Needs gameUI and gameTree in place, since the point-of-view items read the tree and the board
   * UI's own menus are appended last. A MenuShortcut built with true also needs Shift, so N opens
   * a new frame and Shift+N clones this one.
   */
  private void makeMenus()
  {
    mb=new MenuBar();
    setMenuBar(mb);

    fileMenu=new Menu("File");
    mb.add(fileMenu);

    MenuItem msa=new MenuItem("Save As..."); fileMenu.add(msa);
    msa.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { saveAsToFile();
      }} );
      
    MenuItem ms=new MenuItem("Save", new MenuShortcut(KeyEvent.VK_S, false));
    fileMenu.add(ms);
    ms.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { saveToFile();
      }} );

    MenuItem ml=new MenuItem("Open...", new MenuShortcut(KeyEvent.VK_O, false));
    fileMenu.add(ml);
    ml.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { loadFromFile();
      }} );

      
    MenuItem mnn=new MenuItem("New Frame", new MenuShortcut(KeyEvent.VK_N, false));
    fileMenu.add(mnn);
    mnn.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { 
        mainApp.newFrame();
      }} );
      
    MenuItem mcl=new MenuItem("Clone Frame", new MenuShortcut(KeyEvent.VK_N, true));
    fileMenu.add(mcl);
    mcl.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { 
        mainApp.newFrame(gameTree,current);
      }} );
         

    MenuItem mst=new MenuItem("Copy Subtree to New Frame"); fileMenu.add(mst);
    mst.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { 
        GameTree gt2 = gameTree.copySubTree(current);
        mainApp.newFrame(gt2);
      }} );

    
    fileMenu.addSeparator();
    MenuItem mqq=new MenuItem("Quit", new MenuShortcut(KeyEvent.VK_Q, false));
    fileMenu.add(mqq);
    mqq.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      {
        mainApp.quit();
      }} );

      
    /*
     * MOVE MENU
     */
    
    moveMenu=new Menu("Move");
    mb.add(moveMenu);
  
    MenuItem mmf=new MenuItem("Forward", 
        new MenuShortcut(KeyEvent.VK_PERIOD, false));
    moveMenu.add(mmf);
    mmf.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { defaultForward();
      }} );
  
    MenuItem mmb=new MenuItem("Back", 
        new MenuShortcut(KeyEvent.VK_COMMA, false));
    moveMenu.add(mmb); 
    mmb.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { back();
      }} );
      
    MenuItem mmfb=new MenuItem("Forward to Branch", 
        new MenuShortcut(KeyEvent.VK_SEMICOLON, false));
    moveMenu.add(mmfb); 
    mmfb.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { fwdDefaultToBranch();
      }} );
  
  	MenuItem mmbb=new MenuItem("Backward to Branch", 
  	    new MenuShortcut(KeyEvent.VK_L, false));
    moveMenu.add(mmbb); 
  	mmbb.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { bkwdToBranch();
  	  }} );
  
  	MenuItem mmbb2=new MenuItem("Backward to Non-Branch", 
  	    new MenuShortcut(KeyEvent.VK_K, false));
  	    moveMenu.add(mmbb2); 
  	mmbb2.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { bkwdToNonBranch();
  	  }} );
  
  	MenuItem mmfe=new MenuItem("Forward to End", 
  	    new MenuShortcut(KeyEvent.VK_CLOSE_BRACKET, false));
  	    moveMenu.add(mmfe); 
  	mmfe.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { fwdDefaultToEnd();
  	  }} );
  
  	MenuItem mmbs=new MenuItem("Back to Start", 
  	    new MenuShortcut(KeyEvent.VK_OPEN_BRACKET, false));
  	    moveMenu.add(mmbs); 
  	mmbs.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { backToStart();
  	  }} );
  
    moveMenu.addSeparator();
  
  	MenuItem xxtt=new MenuItem("Next twig", 
  	    new MenuShortcut(KeyEvent.VK_T, false));
  	    moveMenu.add(xxtt); 
  	xxtt.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { nextTwig();
  	  }} );
  
  	MenuItem xxuu=new MenuItem("Next NV twig", 
  	    new MenuShortcut(KeyEvent.VK_U, false));
  	    moveMenu.add(xxuu); 
  	xxuu.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { nextNSTwig();
  	  }} );

  	MenuItem nnyy=new MenuItem("Next node", 
  	    new MenuShortcut(KeyEvent.VK_Y, false));
  	    moveMenu.add(nnyy); 
  	nnyy.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { nextNode();
  	  }} );
  	  
  	MenuItem nndd=new MenuItem("Next node of this depth", 
  	    new MenuShortcut(KeyEvent.VK_EQUALS, false));
  	    moveMenu.add(nndd); 
  	nndd.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { nextNodeOfThisDepth();
  	  }} );
  	    
    moveMenu.addSeparator();
  
  	MenuItem gg44=new MenuItem("Main next", 
  	    new MenuShortcut(KeyEvent.VK_G, false));
  	    moveMenu.add(gg44); 
  	gg44.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { gForward();
  	  }} );
  
  	MenuItem gg55=new MenuItem("Main to end", 
  	    new MenuShortcut(KeyEvent.VK_G, true));
  	 moveMenu.add(gg55); 
  	gg55.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { fwdToGEnd();
  	  }} );
  
    moveMenu.addSeparator();
  
  	MenuItem xxdel=new MenuItem("Delete current node", 
  	    new MenuShortcut(KeyEvent.VK_D, false));
  	    moveMenu.add(xxdel); 
  	 xxdel.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { deleteCurrentNode();
  	  }} );
  
    moveMenu.addSeparator();
  
  	MenuItem xxrt=new MenuItem("Retrace", 
  	    new MenuShortcut(KeyEvent.VK_B, false));
  	    moveMenu.add(xxrt); 
  	 xxrt.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { ttBack();
  	  }} );
  
  	MenuItem xxurt=new MenuItem("Unretrace", 
  	    new MenuShortcut(KeyEvent.VK_F, false));
  	    moveMenu.add(xxurt); 
  	 xxurt.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { ttForward();
  	  }} );
  	  
    moveMenu.addSeparator();
  
    MenuItem yycc = new MenuItem("Next comment node");
  	    moveMenu.add(yycc); 
  	yycc.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { nextCommentNode();
  	  }} );
  	  
   	MenuItem yyccc = new MenuItem("Next comment node containing..."); 
  	moveMenu.add(yyccc); 
  	yyccc.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    FindCommentWindow fcw = new FindCommentWindow(GameTreeFrame.this);
  	    fcw.setLocation(160,160);
  	    fcw.setVisible(true);
  	  }} );
      
    moveMenu.addSeparator();
  
    MenuItem xxyy=new MenuItem("Label this as main variation"   );
  	moveMenu.add(xxyy); 
  	xxyy.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { gameTree.makeXNodeGame(current);
  	  }} );
  
    MenuItem xxyy2=new MenuItem("Label this as main variation to branch"   );
  	moveMenu.add(xxyy2); 
  	xxyy2.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { gameTree.makeXNodeGameToBranch(current);
  	  }} );
  
    MenuItem xxyy3=new MenuItem("Label this as main variation to root",
    new MenuShortcut(KeyEvent.VK_L, true));
  	moveMenu.add(xxyy3); 
  	xxyy3.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { gameTree.makeXNodeGameToRoot(current);
  	  }} );
	  
	  /*
       miscMenu
	  */
		    
	miscMenu=new Menu("Misc");
	mb.add(miscMenu);

    goBMMenu=new Menu("Go to bookmark"); miscMenu.add(goBMMenu);
    // Both bookmark submenus cover indices 1 to 9, matching the shortcut keys 1 to 9.
    for (int kk=1;kk<=9;kk++) addGBMItem(goBMMenu,kk);
    
    setBMMenu=new Menu("Set bookmark"); miscMenu.add(setBMMenu);
    for (int kk=1;kk<=9;kk++) addSBMItem(setBMMenu,kk);
    
    miscMenu.addSeparator();

  	MenuItem st11=new MenuItem("Stats for entire tree"); miscMenu.add(st11);
  	st11.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    GameTreeStats st=gameTree.treeStats1();
  	    // Shows the whole tree's totals of twigs, nodes and unlabeled twigs in a message brought
  	    // to the front.
  	    showMessageFront("\nStats for entire tree:\n  twigs/games: "+st.ntwigs+
  	        "\n  nodes/moves: "+st.nnodes+
  	        "\n  unlabeled twigs: "+st.nutwigs);
  	  }} );
  
  	MenuItem st22=new MenuItem("Stats for this node"); miscMenu.add(st22);
  	st22.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    GameTreeStats st=gameTree.nodeStats1(current);
  	    showMessageFront("\nStats for this node:\n  twigs/games: "+st.ntwigs+
  	        "\n  nodes/moves: "+st.nnodes+
  	        "\n  unlabeled twigs: "+st.nutwigs);
  	  }} );
  
  	miscMenu.addSeparator();
  	
  	MenuItem mmm=new MenuItem("Merge trees..."); miscMenu.add(mmm); 
  	mmm.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    // When chooseFrame returns null, nothing is merged.
  	    GameTreeFrame gtf2=mainApp.chooseFrame(GameTreeFrame.this,"Select tree",
  	          "Select the tree to merge with this one:");
  	    if (gtf2!=null)
  	      merge(gtf2.gameTree());
  	  }} );
      
  	MenuItem mmm2=new MenuItem("Merge and mark trees..."); miscMenu.add(mmm2); 
  	mmm2.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    GameTreeFrame gtf2=mainApp.chooseFrame(GameTreeFrame.this,"Select tree",
  	          "Select the tree to merge with this one:");
  	    if (gtf2!=null)
  	      merge2(gtf2.gameTree(),true,true);
  	  }} );
      
  	MenuItem ccc=new MenuItem("Compare trees..."); miscMenu.add(ccc); 
  	ccc.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    mainApp.treeCompare(GameTreeFrame.this);
  	  }} );
  	    
  	MenuItem mti=new MenuItem("Merge into..."); miscMenu.add(mti); 
  	mti.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    // Runs the other frame's merge with this tree, so it is the other frame's tree that grows,
  	    // and that frame jumps back to its start.
  	    GameTreeFrame gtf2=mainApp.chooseFrame(GameTreeFrame.this,"Select tree",
  	          "Select the destination for the current tree:");
  	    if (gtf2!=null)
  	      gtf2.merge(gameTree); 
  	  }} );
      
  	MenuItem msti=new MenuItem("Merge subtree into..."); miscMenu.add(msti); 
  	msti.addActionListener(new ActionListener()
  	{ public void actionPerformed(ActionEvent e)
  	  { 
  	    GameTreeFrame gtf2=mainApp.chooseFrame(GameTreeFrame.this,"Select tree",
  	          "Select the destination for the current subtree:");
  	    if (gtf2!=null)
  	    {
  	      GameTree cst=gameTree.copySubTree(current);
  	      gtf2.merge(cst);
  	    }
  	  }} );
      
    miscMenu.addSeparator();
    Menu povMenu=new Menu("Point of view");
      
    pv_a=new CheckboxMenuItem("Alternate",gameTree.pointOfView==GameTree.PV_ALT); 
    povMenu.add(pv_a);
    // Clicking the ticked item would untick it, so the else branch ticks it again and the group
    // keeps a selection.
    pv_a.addItemListener(new ItemListener()
    { public void itemStateChanged(ItemEvent e)
      { if (e.getStateChange()==ItemEvent.SELECTED)
        { gameTree.pointOfView=GameTree.PV_ALT;
          // Selecting an item makes it the only ticked one, and the board is redrawn so next-move
          // marks follow the new point of view.
          pv_1.setState(false);
          pv_2.setState(false);
          refreshBoard();
        }
        else
        { pv_a.setState(true);
        }
      }});
      
    pv_1=new CheckboxMenuItem("Player 1",gameTree.pointOfView==GameTree.PV_P1); 
    povMenu.add(pv_1);
    pv_1.addItemListener(new ItemListener()
    { public void itemStateChanged(ItemEvent e)
      { if (e.getStateChange()==ItemEvent.SELECTED)
        { gameTree.pointOfView=GameTree.PV_P1;
          pv_a.setState(false);
          pv_2.setState(false);
          refreshBoard();
        }
        else
        { pv_1.setState(true);
        }
      }} );
      
  	  
    pv_2=new CheckboxMenuItem("Player 2",gameTree.pointOfView==GameTree.PV_P2); 
    povMenu.add(pv_2);
    pv_2.addItemListener(new ItemListener()
    { public void itemStateChanged(ItemEvent e)
      { if (e.getStateChange()==ItemEvent.SELECTED)
        { gameTree.pointOfView=GameTree.PV_P2;
          pv_1.setState(false);
          pv_a.setState(false);
          refreshBoard();
        }
        else
        { pv_2.setState(true);
        }
      }} );
     
    miscMenu.add(povMenu);
    
    
    // Starts unticked to match the initial hideNextMoves; each toggle redraws the board so marks
    // appear or vanish at once.
    hideNextMovesMI = new CheckboxMenuItem("Hide Next Moves", false);
    miscMenu.add(hideNextMovesMI);
    hideNextMovesMI.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange()==ItemEvent.SELECTED)
          setHideNextMoves(true);
        else
        if (e.getStateChange()==ItemEvent.DESELECTED)
          setHideNextMoves(false);
      }});
  
    showCommentsMI = new CheckboxMenuItem("Show Comments", false);
    miscMenu.add(showCommentsMI);
    showCommentsMI.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange()==ItemEvent.SELECTED)
          setShowComments(true);
        else
        if (e.getStateChange()==ItemEvent.DESELECTED)
          setShowComments(false);
      }});
    // Ticked only after the listener is attached, to match the value readPrefs may have loaded.
    showCommentsMI.setState(showComments);
    
    showHistoryMI = new CheckboxMenuItem("Show History", false);
    miscMenu.add(showHistoryMI);
    showHistoryMI.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange()==ItemEvent.SELECTED)
          setShowHistory(true);
        else
        if (e.getStateChange()==ItemEvent.DESELECTED)
          setShowHistory(false);
      }});
    showHistoryMI.setState(showHistory);
    
    
    miscMenu.addSeparator();
    
    MenuItem mdm=new MenuItem("Set Window Defaults"); miscMenu.add(mdm);
    mdm.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { 
        // Stores the whole bounds, although readPrefs uses only the size; the flags are wrapped as
        // Booleans because readPrefs casts them back that way.
        mainApp.setPrefNoSave("frameBounds", getBounds());
        mainApp.setPrefNoSave("showComments", new Boolean(showComments));
        mainApp.setPrefNoSave("showHistory", new Boolean(showHistory));
        mainApp.savePrefs();
        
      }} );
      
    // The board UI's own menus follow the built-in ones, in the order its vector gives.
    Vector uiMenus = gameUI.getMenus();
    if (uiMenus != null)
      for (int i = 0; i < uiMenus.size(); i++)
        mb.add((Menu) uiMenus.elementAt(i));
  }

  /**
   * The shortcut is VK_0 plus i, and VK_0 through VK_9 are consecutive codes, so bookmark 3 gets
   * the 3 key. An empty slot does nothing. Otherwise the comment is saved before current is
   * replaced, and jumpPosition rebroadcasts the whole position.
   */
  private void addGBMItem(Menu mm, final int i)
  { MenuItem bmg=new MenuItem("Bookmark "+i, new MenuShortcut(KeyEvent.VK_0+i));
    mm.add(bmg);
    bmg.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { if (bookmark[i]!=null)
        { saveComment();
          current=bookmark[i].duplicate(); jumpPosition(); }
      }} );
  }
  
  /**
   * Overwrites any bookmark already in slot i; no comment is saved and the board is not touched.
   */
  private void addSBMItem(Menu mm, final int i)
  { MenuItem bms=new MenuItem("Bookmark "+i);
    mm.add(bms);
    bms.addActionListener(new ActionListener()
    { public void actionPerformed(ActionEvent e)
      { bookmark[i]=current.duplicate(); }
    } );
  }
          
  protected void setHideNextMoves(boolean vv) {
    hideNextMoves = vv;
    refreshBoard();
  }
  
  /**
   * Returns early when nothing changes, which keeps the strip or the text area from being added
   * twice. Otherwise it swaps one for the other in the same cell and revalidates the layout.
   */
  protected void setShowComments(boolean vv) {
    if (vv == showComments) return;
    showComments = vv;
    if (showComments) {
      remove(collapsedCommentPanel);
      commentsGBC.weighty = 0.3;
      add(commentTA, commentsGBC);
    } else {
      remove(commentTA);
      commentsGBC.weighty = 0.0;
      add(collapsedCommentPanel, commentsGBC);
    }
    validate();
  }
  
  /**
   * Returns early when nothing changes, so historyTA is never added twice; otherwise it adds or
   * removes it and revalidates.
   */
  protected void setShowHistory(boolean vv) {
    if (vv == showHistory) return;
    showHistory = vv;
    if (showHistory) {
      add(historyTA, historyGBC);
    } else {
      remove(historyTA);
    }
    validate();
  }
  
  /**
   * Shared ending of the redraw paths: next-move marks first, then the turn indicator and repaint,
   * then comment and value. It assumes iturn already matches the shown node.
   */
  protected void finishUI()
  { 
    showNextMoves();
    gameUI.setTurnIndicator(iturn);
    gameUI.repaintBoard();
    showComment();
    showVals();
  }

  /**
   * Rebuilds the board straight from the tree rather than by broadcast, so only gameUI is updated.
   * iturn restarts at 1 and flips for each non-null move: three moves flip it 1 to 2 to 1 to 2,
   * leaving player 2 to move. Null entries are skipped without a flip.
   */
  private void refreshBoard(){
    gameUI.clearAll();
    iturn=1;
    Vector cmoves=gameTree.movesOnBoardF(current);
    for (int i=0;i<cmoves.size();i++)
    { GameMove m=(GameMove)cmoves.elementAt(i);
      if (m!=null)
      {
        iturn=3-iturn;
        gameUI.makeMove(m);
      }
    }
    finishUI();
  }

  /**
   * Used after current jumps to an arbitrary node: every listener gets the whole move list at
   * once. The side to move comes from the list length, so four moves give 1 and five give 2.
   */
  private void jumpPosition(){
    Vector cmoves=gameTree.movesOnBoardF(current);
    broadcastNewPosition(cmoves);
    iturn=(cmoves.size()%2==0) ? 1 : 2;
    finishUI();
  }

  /**
   * A null name in the event keeps the current name; the value buttons are relabeled either way.
   */
  public void namesChanged(PlayerNameEvent e){
    if (e.p1Name!=null) p1Name=e.p1Name;
    if (e.p2Name!=null) p2Name=e.p2Name;
    renameWinButtons();
  }
  protected void renameWinButtons(){
    p1WinButton.setLabel(p1Name+" wins");
    p2WinButton.setLabel(p2Name+" wins");
    p1FavButton.setLabel(p1Name+" advantage");
    p2FavButton.setLabel(p2Name+" advantage");
    validate();
  }

  /**
   * No duplicate check is made: a listener added twice gets each broadcast twice, and
   * removeGameListener takes out one entry per call.
   */
  public void addGameListener(GameListener ll)
  {
    gameListeners.addElement(ll);
  }

  public void removeGameListener(GameListener ll)
  { gameListeners.removeElement(ll);
  }
  
  /**
   * The broadcasts call listeners in registration order. Callers move current in the tree before
   * broadcasting.
   */
  private void broadcastMove(GameMove m)
  { for (int i=0;i<gameListeners.size();i++)
    ((GameListener)gameListeners.elementAt(i)).makeMove(m);
  }  
  private void broadcastUnmove(GameMove m)
  { for (int i=0;i<gameListeners.size();i++)
    ((GameListener)gameListeners.elementAt(i)).unmakeMove(m);
  }
  private void broadcastMoves(Vector moves)
  { for (int i=0;i<gameListeners.size();i++)
    ((GameListener)gameListeners.elementAt(i)).makeMoves(moves);
  }  
  private void broadcastUnmoves(Vector moves)
  { for (int i=0;i<gameListeners.size();i++)
    ((GameListener)gameListeners.elementAt(i)).unmakeMoves(moves);
  }
  private void broadcastBackToStart()
  { for (int i=0;i<gameListeners.size();i++)
    ((GameListener)gameListeners.elementAt(i)).backToStart();
  }
  private void broadcastNewPosition(Vector moves)
  { for (int i=0;i<gameListeners.size();i++)
    ((GameListener)gameListeners.elementAt(i)).newPosition(moves);
  }
    
  /**
   * Returns a new Vector with the elements in opposite order and leaves vv unchanged; for [a, b,
   * c] it gives [c, b, a].
   */
  private Vector reverse(Vector vv){
    int ss=vv.size();
    Vector ret=new Vector(ss);
    for (int i=ss-1;i>=0;i--)
    { ret.addElement(vv.elementAt(i));
    }
    return ret;
  }
  
  // undoes the last recorded traversal step (event type codes as kept by TreeTraversalEvent)
  private void ttBack(){
    
    // A null result means there is nothing left to retrace, and then nothing happens.
    TreeTraversalEvent tte = treeTravHist.back();
    if (tte != null) {
      
      // Set before replaying, because the replay below is broadcast to treeTravHist as well.
      treeTravHist.setIgnoreNext(true);
      
      saveComment();
      // Each step is undone by its opposite: a single move is unmade or remade, and a run of moves
      // is reversed and applied the other way. A position jump or return to start goes to a stored
      // move list, moves2 for NP and moves for BTS.
      if (tte.type == TreeTraversalHistory.MM)
        unmakeMove(tte.move);
      else
      if (tte.type == TreeTraversalHistory.UMM)
        makeMove(tte.move);
      else
      if (tte.type == TreeTraversalHistory.MMS)
        unmakeMoves(reverse(tte.moves));
      else
      if (tte.type == TreeTraversalHistory.UMMS)
        makeMoves(reverse(tte.moves));
      else
      if (tte.type == TreeTraversalHistory.NP)
        newPosition(tte.moves2);
      else
      if (tte.type == TreeTraversalHistory.BTS)
        newPosition(tte.moves);
    }
  }

  // redoes the next recorded traversal step
  private void ttForward(){
    
    TreeTraversalEvent tte = treeTravHist.forward();
    if (tte != null) {

      // Unlike ttBack, steps are replayed in their recorded direction, and BTS simply repeats
      // backToStart.
      treeTravHist.setIgnoreNext(true);
      
      saveComment();
      if (tte.type == TreeTraversalHistory.MM)
        makeMove(tte.move);
      else
      if (tte.type == TreeTraversalHistory.UMM)
        unmakeMove(tte.move);
      else
      if (tte.type == TreeTraversalHistory.MMS)
        makeMoves(tte.moves);
      else
      if (tte.type == TreeTraversalHistory.UMMS)
        unmakeMoves(tte.moves);
      else
      if (tte.type == TreeTraversalHistory.NP)
        newPosition(tte.moves);
      else
      if (tte.type == TreeTraversalHistory.BTS)
        backToStart();
    }
  }

  /**
   * Annotations are cleared before the broadcast so marks for the previous node do not remain;
   * finishUI draws the new ones. A single move passes the turn.
   */
  private void forwardMove(GameMove m)
  { gameUI.clearAnnotations();
    broadcastMove(m);
    iturn=3-iturn;
    finishUI();
  }

  private void backMove(GameMove m)
  { gameUI.clearAnnotations();
    broadcastUnmove(m);
    iturn=3-iturn;
    finishUI();
  }
  
  /**
   * The turn changes only for an odd count: three moves with player 1 to move leave player 2 to
   * move, while two leave player 1. An empty list only clears and redraws.
   */
  private void forwardMoves(Vector moves)
  { gameUI.clearAnnotations();
    broadcastMoves(moves);
    if (moves.size()%2==1) iturn=3-iturn;
    finishUI();
  }

  private void backMoves(Vector moves)
  { gameUI.clearAnnotations();
    broadcastUnmoves(moves);
    if (moves.size()%2==1) iturn=3-iturn;
    finishUI();
  }

  /**
   * Saves the pending comment before current is replaced, then rebroadcasts the full position;
   * gotoNode takes the same steps.
   */
  public void gotoCursor(GameTreeCursor newcur){
    saveComment();
    current = newcur.duplicate();
    jumpPosition();
  }
  
  /**
   * The turn resets to 1 without counting moves, and listeners get their own backToStart call
   * instead of a list of moves to undo.
   */
  public void backToStart() {
    saveComment();
    gameTree.gotoRoot(current);
    iturn=1;
    broadcastBackToStart();
    finishUI();
  }
  
  /**
   * At the root, currentMove returns null and nothing happens. Otherwise the move is read before
   * goBack so it can be passed to listeners to undo.
   */
  final void back() { // may be null after edit
    GameMove m;
    if ((m=gameTree.currentMove(current))!=null)
    {
      saveComment();
      gameTree.goBack(current);
      backMove(m);
    }
  }
  
  // implementations of GameUIListener method:
  public void moveMade(GameEvent e)
  { GameMove m=e.move;
    // A move made on the board is recorded in the tree at current, then broadcast through
    // forwardMove; a null move is ignored.
    if (m!=null){
      saveComment();
      gameTree.makeMove(m, current);
      forwardMove(m); 
    }
  }
  
  /**
   * Same steps as moveMade, but for a GameMove given directly, as ttBack and ttForward pass it.
   */
  public void makeMove(GameMove m)
  {
    if (m!=null){
      saveComment();
      gameTree.makeMove(m, current);
      forwardMove(m);
    }
  }
  /**
   * The move argument is ignored; this steps back one node from wherever current is.
   */
  public void unmakeMove(GameMove m)
  { back();
  }
  /**
   * All moves enter the tree before a single broadcast, so listeners get the run as one makeMoves
   * call.
   */
  public void makeMoves(Vector moves)
  { saveComment();
    for (int i=0;i<moves.size();i++)
    {
      gameTree.makeMove((GameMove)moves.elementAt(i), current);
    }
    forwardMoves(moves);
  }
  /**
   * For the tree only the size of moves matters, since current goes back once per element; the
   * vector itself goes to the listeners.
   */
  public void unmakeMoves(Vector moves)
  { saveComment();
    for (int i=0;i<moves.size();i++)
    { gameTree.goBack(current); }
    backMoves(moves);
  }
  
  /**
   * Rebuilds current from the root by replaying moves, then sets the turn from the count as
   * jumpPosition does; an empty list gives player 1.
   */
  public void newPosition(Vector moves)
  { saveComment();
    gameTree.gotoRoot(current);
    for (int i=0;i<moves.size();i++)
      gameTree.makeMove(((GameMove)moves.elementAt(i)), current);
    broadcastNewPosition(moves);
    iturn = (moves.size() % 2 == 0) ? 1 : 2;
    finishUI();
  }
  
  public void backToMove(GameEvent e){
    GameMove m=e.move;
    if (m!=null)
    { saveComment();

      // The tree moves current back to m and returns the moves undone, whose count decides the
      // turn change in backMoves.
      Vector moves = gameTree.backwardToMove(m, current);
      backMoves(moves);
    }
  }
  
  /**
   * Nothing happens at the root. A node with children needs confirmation, and any answer other
   * than Delete cancels. After eraseXNode the board steps back by m.
   */
  private void deleteCurrentNode(){
    GameMove m;
    if ((m=gameTree.currentMove(current))!=null)
    { 
      if (!gameTree.isTwig(current)) {
        KWDialog1 kwd = new KWDialog1(this, "Confirmation Dialog", 
            "Current node has children.  Really delete them all?", 
            new String [] {"Delete", "Don't Delete"} );
        kwd.setVisible(true);
        if (!kwd.answer.equals( "Delete" ))
          return; 
      }
 
      gameTree.eraseXNode(current);
      backMove(m);
    }
  }
  
  /**
   * saveComment runs even when there is no next move; a null from goDefaultForward leaves the
   * board as it is.
   */
  final void defaultForward()
  { saveComment();
    GameMove m;
    if ((m=gameTree.goDefaultForward(current))!=null)
      forwardMove(m);
  }

  private void gForward()
  { saveComment();
    GameMove m;
    if ((m=gameTree.goGForward(current))!=null)
      forwardMove(m);
  }

  /**
   * An empty list from the tree still goes through forwardMoves, which then only clears and
   * redraws.
   */
  final void fwdDefaultToBranch()
  { saveComment();
    Vector moves=gameTree.forwardDefaultToBranch(current);
    forwardMoves(moves);
  }

  final void fwdDefaultToEnd()
  { saveComment();
    Vector moves=gameTree.forwardDefaultToEnd(current);
    forwardMoves(moves);
  }

  private void fwdToGEnd()
  { saveComment();
    Vector moves=gameTree.forwardToGEnd(current);
    forwardMoves(moves);
  }

  final void bkwdToBranch()
  { saveComment();
    Vector moves=gameTree.backwardToBranch(current);
    backMoves(moves);
  }

  private void bkwdToNonBranch()
  { saveComment();
    Vector moves=gameTree.backwardToNonBranch(current);
    backMoves(moves);
  }

  /**
   * The tree moves current in place, and jumpPosition rebroadcasts the whole position, since the
   * new node can lie anywhere in the tree.
   */
  private void nextTwig()
  { saveComment();
    gameTree.gotoNextTwigWrap(current);
    jumpPosition();
  }
  
  private void nextNode()
  { saveComment();
    gameTree.gotoNextNodeWrap(current);
    jumpPosition();
  }
  private void nextNodeOfThisDepth()
  { saveComment();
    // The depth is current's move count, taken before the tree moves the cursor.
    int depth = current.numMoves();
    gameTree.gotoNextNodeOfDepthWrap(current, depth);
    jumpPosition();
  }
  
  private void nextCommentNode()
  { saveComment();
    gameTree.gotoCommentNodeWrap(current);
    jumpPosition();
  }
  
  private void nextNSTwig()
  { saveComment();
    gameTree.gotoNSTwigWrap(current);
    jumpPosition();
  }

  /**
   * getFile is null when the dialog is cancelled, which leaves the file name as it was. The title
   * follows the file name only when the tree has no game title. With fileName now set, saveToFile
   * writes instead of opening this dialog again.
   */
  private void saveAsToFile(){
    FileDialog fd=new FileDialog(this, "Save current tree as...", FileDialog.SAVE);
    fd.setVisible(true); // blocks until the dialog is closed
    String fname=fd.getFile();
    if (fname==null) return;
    gameTree.fileName=fd.getDirectory()+fname;
    gameTree.shortFileName = fname;
    if (gameTree.gameTitle == null) {
      setTitle(fname);
      mainApp.treeChanged(this);
    } 
    saveToFile();
  }
  
  /**
   * The comment is saved first so it goes into the file. With no file name it defers to
   * saveAsToFile, which calls back here once a name is chosen. The changed flag is cleared only
   * after write and flush succeed, so after a caught failure warnSave still asks.
   */
  private void saveToFile(){ 
    saveComment();
    if (gameTree.fileName == null)
      saveAsToFile();
    else {
      try {
        FileOutputStream fos = new FileOutputStream(gameTree.fileName);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        DataOutputStream dos = new DataOutputStream(bos);
        gameTree.write(dos);
        dos.flush();
        gameTree.setChanged(false);
        fos.close();
      }
      catch (NotSerializableException e)
      { reportError("!! NotSerializableException: "+e.getMessage());
      }
      catch (SecurityException e)
      { reportError("!! SecurityException: "+e.getMessage());
      }
      catch (IOException e)
      { reportError("!! IOException: "+e.getMessage());
      }
    }
  }
  
  /**
   * If this frame already shows at least one move, the loaded tree opens in a new frame. Otherwise
   * it replaces this frame's tree with a null title, so determineTitle uses the file's game title
   * or short name. Any exception, a null tree included, is printed and reported.
   */
  private void loadFromFile(){
    saveComment();
    FileDialog fd=new FileDialog(this,"Open new game tree...",FileDialog.LOAD);
    fd.setVisible(true); // blocks until the dialog is closed
    String fname=fd.getFile();
    if (fname==null) return;
    String fullpath = fd.getDirectory()+fname;
    try {
      FileInputStream fis=new FileInputStream(fullpath);
      BufferedInputStream bis=new BufferedInputStream(fis);
      DataInputStream dis=new DataInputStream(bis);
      GameTree gtx = readGameTree(dis);
      fis.close();
      // A tree that could not be read is left without a root.
      if (gtx.root() == null) throw new IOException("can't read a game tree from "+fname);
      gtx.fileName = fullpath;
      gtx.shortFileName = fname;
      if (isNonEmpty()) {
        mainApp.newFrame(gtx);
      } else        
        reinit(gtx, null);

    } catch (Exception e) { e.printStackTrace(); reportError("!! Open failed: "+e.getMessage()); }
    
  }

  /**
   * Reads a tree in the subclass's own format; loadFromFile closes the file afterwards and rejects
   * a result without a root.
   */
  protected abstract GameTree readGameTree(DataInputStream dis);
  
  public GameTree gameTree()
  { return gameTree;
  }

  protected boolean compatibleGameTrees(GameTree gt1, GameTree gt2)
  { return false; // need to define in leaf
  }
  
  /**
   * Does nothing for null or for this frame's own tree, and incompatible trees only produce an
   * error. After merging it returns to the start and reports the growth: for example, 10 twigs
   * before and 13 after are shown as 3 twigs/games added.
   */
  public void merge(GameTree ht2)
  { if (ht2==null) return;
    if (compatibleGameTrees(ht2,gameTree))
    { if (ht2!=gameTree)
      { GameTreeStats st_before = gameTree.treeStats1();
        gameTree.merge(ht2);
        backToStart();
        GameTreeStats st_after = gameTree.treeStats1();
        showMessageBack("\nAdded to tree::\n  twigs/games: "
            +(st_after.ntwigs-st_before.ntwigs)+
            "\n  nodes/moves: "
            +(st_after.nnodes-st_before.nnodes)+
            "\n  unlabeled twigs: "
            +(st_after.nutwigs-st_before.nutwigs));
      }
    }
    else reportError("!! merge: boards not mergable (e.g. different sizes, different initial layout, etc.)");
  }

  /**
   * Same flow as merge, but passes the two marking flags to the tree's merge2; the Misc menu calls
   * it with both set to true.
   */
  public void merge2(GameTree ht2, boolean markNew, boolean markChanged)
  { if (ht2==null) return;
    if (compatibleGameTrees(ht2,gameTree))
    { if (ht2!=gameTree)
      { GameTreeStats st_before = gameTree.treeStats1();
        gameTree.merge2(ht2,markNew,markChanged);
        backToStart();
        GameTreeStats st_after = gameTree.treeStats1();
        showMessageBack("\nAdded to tree::\n  twigs/games: "
              +(st_after.ntwigs-st_before.ntwigs)+
              "\n  nodes/moves: "
              +(st_after.nnodes-st_before.nnodes)+
              "\n  unlabeled twigs: "
              +(st_after.nutwigs-st_before.nutwigs));
      }
    }
    else reportError("!! merge: board sizes do not match");
  }
  
  /**
   *  Marks the known next moves on the board, seen from the current point of view.
   */  

  private void showNextMoves() {
    // apv is true when the point of view alternates or matches the side to move. When it is false,
    // the winning and losing lists swap, as do favorable and unfavorable. For example, with Player
    // 1 view and player 2 to move, winningNextMoves are drawn with showLoseNM. Unknown and tying
    // moves are drawn the same either way.
    if (hideNextMoves) return;
    boolean apv = gameTree.pointOfView == GameTree.PV_ALT || 
                  (gameTree.pointOfView == GameTree.PV_P1 && iturn == 1)
                  || (gameTree.pointOfView == GameTree.PV_P2 && iturn == 2);
    Vector nm=gameTree.unknownNextMoves(current);
    for (int inm=0;inm<nm.size();inm++)
    { GameMove m=(GameMove)nm.elementAt(inm);
      gameUI.showUnknownNM(m);
    }
    Vector nbm= apv ? 
        gameTree.winningNextMoves(current) : gameTree.losingNextMoves(current);
    for (int inbm=0;inbm<nbm.size();inbm++)
    { GameMove m = (GameMove)nbm.elementAt(inbm);
      gameUI.showWinNM(m);
    }
    Vector nlm = apv ? 
        gameTree.losingNextMoves(current) : gameTree.winningNextMoves(current);
    for (int inlm=0;inlm<nlm.size();inlm++)
    { GameMove m = (GameMove)nlm.elementAt(inlm);
      gameUI.showLoseNM(m);
    }
    Vector ntm=gameTree.tyingNextMoves(current);
    for (int i=0;i<ntm.size();i++)
    { GameMove m = (GameMove)ntm.elementAt(i);
      gameUI.showTieNM(m);
    }
    Vector nfm= apv ? 
        gameTree.favorableNextMoves(current) :
        gameTree.unfavorableNextMoves(current);
    for (int i=0;i<nfm.size();i++)
    { GameMove m = (GameMove)nfm.elementAt(i);
      gameUI.showFavorableNM(m);
    }
    Vector nufm= apv ? 
        gameTree.unfavorableNextMoves(current) :
        gameTree.favorableNextMoves(current);
    for (int i=0;i<nufm.size();i++)
    { GameMove m = (GameMove)nufm.elementAt(i);
      gameUI.showUnfavorableNM(m);
    }
    GameMove m;
    // The node's own move, when present, is marked as the last move.
    if ((m=current.currentNode().move)!=null)
    { gameUI.showLastMove(m);
    }
  }
    
  /**
   * Writes only when the comment area changed since showComment last filled it, so passing through
   * a node does not rewrite its comment. The counter then resets, so a second call writes nothing.
   */
  public void saveComment()
  {
    if (commentTAChanges > 0) {
      gameTree.setComment(commentTA.getText(), current);
      commentTAChanges = 0;
    }
  }
  
  private void showComment(){
    String cc =  gameTree.getComment(current);
    // Starting below zero means the change event raised by the setText below does not leave a
    // positive count. Otherwise saveComment would treat the text just shown as an edit and write
    // it back to the tree. setText raises no event when the text stays the same.
    commentTAChanges = commentTA.getText().equals(cc != null ? cc : "") ? 0 : -1;
    // A null or empty comment clears the text area and gives the strip noCommentColor; any other
    // text fills the area and gives it yesCommentColor.
    if (cc != null && cc.length() > 0) {
      commentTA.setText(cc);
      collapsedCommentPanel.setBackground(yesCommentColor);
      collapsedCommentPanel.repaint();
    } else {
      commentTA.setText("");
      collapsedCommentPanel.setBackground(noCommentColor);
      collapsedCommentPanel.repaint();
    }
  }
  
  /**
   * Exactly WIN_VAL or -WIN_VAL selects the win indicator for player 1 or 2. Any other value
   * strictly inside that range selects the advantage indicator by its sign. Everything else, zero
   * included, calls setWinIndicator(0).
   */
  private void showVals(){
    int vv=gameTree.getVal(current);
    if (vv == GameTree.WIN_VAL) gameUI.setWinIndicator(1); // player1 wins
    else
    if (vv == -GameTree.WIN_VAL) gameUI.setWinIndicator(2); // player2 wins
    else
    if (vv > 0 && vv < GameTree.WIN_VAL) gameUI.setFavIndicator(1); // player1 favored
    else
    if (vv < 0 && vv > -GameTree.WIN_VAL) gameUI.setFavIndicator(2); // player2 favored
    else gameUI.setWinIndicator(0);
  }
  
  public GameTreeCursor getCurrentNode() { return current; }

  public GameTree getGameTree() { return gameTree; }

  public void gotoNode(GameTreeCursor cc)
  { saveComment();
    current = cc.duplicate();
    jumpPosition();
  }

  /**
   * True when the root has a next node, so a tree holding only its root counts as empty;
   * loadFromFile uses this to choose between reusing this frame and opening a new one.
   */
  public boolean isNonEmpty() {
    if (gameTree != null && gameTree.root != null && gameTree.root.next != null)
      return true;
    else return false;
  }

}
