/*
 * Window for a Hex game tree that adds Hex-specific menu items and wires them to the tree and the
 * board UI. init adds menus for new boards of size 1 to 24, rotating the current node (shortcut
 * R), saving the board's display settings as defaults, importing records, SGF dump and save, a
 * diff-tree copy and a test item. getCompatibleUI reads back the same preference keys that "Make
 * Current Board Default" writes, so saved defaults shape every later board. rotateCurrentNode lets
 * the tree rotate the node and then brings the board and the history text up to date.
 */
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;

//////////////////////////////////////////////////////////////////////
//////////////////////////////////////////////////////////////////////
public class HexGameTreeFrame extends GameTreeFrame
{
	private static final long serialVersionUID = 1L;

	public HexGameTreeFrame(GameTreeApp ma, GameTree gt, String wtitle) {
		super(ma, gt, wtitle);
		historyGBC.weightx = 0.45;
	}


	public void init()
	{
		// The base init runs first because fileMenu, moveMenu, miscMenu and mb are used below.
		super.init();

		fileMenu.addSeparator();
		Menu nbdMenu = new Menu("New board of size...");
		for (int kk=1; kk <= 24; ++kk)
			addNBMItem(nbdMenu, kk);
		fileMenu.add(nbdMenu);

		moveMenu.addSeparator();
		MenuItem xxrot = new MenuItem("Rotate current node", new MenuShortcut(KeyEvent.VK_R, false));
		moveMenu.add(xxrot);
		xxrot.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
				rotateCurrentNode(); } });

		miscMenu.addSeparator();
		MenuItem mdm = new MenuItem("Make Current Board Default");
		miscMenu.add(mdm);
		mdm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				HexGameUI hui = (HexGameUI)gameUI;
				// Each preference is set without saving, then savePrefs writes all five at once.
				mainApp.setPrefNoSave("bdsize", new Integer(hui.boardSize()));
				mainApp.setPrefNoSave("moveNumbers", new Boolean(hui.moveNumbers()));
				mainApp.setPrefNoSave("gridLabels", new Boolean(hui.gridLabels()));
				mainApp.setPrefNoSave("nonFunkyHexes", new Boolean(hui.nonFunkyHexes()));
				mainApp.setPrefNoSave("boardColors", hui.boardColors());
				mainApp.savePrefs();
			} } );

		miscMenu.addSeparator();
		MenuItem mpp = new MenuItem("Import game records...", new MenuShortcut(KeyEvent.VK_I, false));
		miscMenu.add(mpp);
		mpp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				HexImportWindow2 hiw = new HexImportWindow2("Game Record Import",
							  mainApp);
				hiw.setLocation(150,150);
				hiw.setVisible(true);
			} } );

		miscMenu.addSeparator();
		MenuItem msgf = new MenuItem("Dump SGF (test)");
		miscMenu.add(msgf);
		msgf.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The tree is written into memory and printed to standard output using the
				// platform default charset.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				try {
					gameTree.writeSGF(dos);
					System.out.println(baos.toString());
				} catch (Exception ee) {
					System.out.println("!?! Dump SGF (test): Exception");
					ee.printStackTrace();
				}
			}
		});

		final HexGameTreeFrame thisFrame = this;
		MenuItem ssgf = new MenuItem("Save as SGF (test)");
		miscMenu.add(ssgf);
		ssgf.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// ask for filename
				FileDialog fd = new FileDialog(thisFrame, "Save current tree as SGF...", FileDialog.SAVE);
				fd.setVisible(true);
				String fname = fd.getFile();
				// A null file name means the dialog was cancelled, so nothing is written.
				if (fname == null)
					return;
				String fileName = new StringBuffer(String.valueOf(fd.getDirectory())).append(fname).toString();
					
				FileOutputStream fos;
				try {
					fos = new FileOutputStream(fileName);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					DataOutputStream dos = new DataOutputStream(bos);
					gameTree.writeSGF(dos);
					// The flush is needed because closing fos directly would drop bytes still held
					// in the BufferedOutputStream.
					dos.flush();
					fos.close();
				}
				catch (NotSerializableException ee) {
					reportError(new StringBuffer()
						.append("!! NotSerializableException: ").append(ee.getMessage()).toString());
				}
				catch (SecurityException ee) {
					reportError(new StringBuffer()
						.append("!! SecurityException: ").append(ee.getMessage()).toString());
				}
				catch (IOException ee) {
					reportError(new StringBuffer()
						.append("!! IOException: ").append(ee.getMessage()).toString());
				}
			} } );

		MenuItem dtm = new MenuItem("Copy diff tree to new frame...");
		miscMenu.add(dtm);
		dtm.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				GameTreeFrame gtf2 = mainApp.chooseFrame(thisFrame, "Select tree", "Extract variations not contained in:");
				if (gtf2 != null) {
					// The result holds the variations of this frame's tree that are absent from
					// the chosen frame's tree, and it opens in a new frame. A null choice does
					// nothing.
					GameTree dgt = GameTree.treeDiff(gtf2.gameTree(), gameTree);
					mainApp.newFrame(dgt);
				}
			}
		});

		Menu testMenu = new Menu("Test");
		mb.add(testMenu);
		MenuItem tmi1 = new MenuItem("test 1");
		testMenu.add(tmi1);

		tmi1.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{String test = null;
try {
	test = URLTest.get();
}
catch (Exception ee) { ee.printStackTrace(); }
				// String.valueOf shows "null" when the fetch threw.
				showMessageFront(new StringBuffer(String.valueOf(test)).append("\n\n").toString());
			}
		});

	}

	/**
	 * Each item builds an empty tree of size i. A frame that already holds moves keeps its tree
	 * and a new frame opens; otherwise the tree is replaced in place under the next "Untitled n"
	 * title, and mainApp.ititle is advanced.
	 */
	private void addNBMItem(final Menu mm, final int i)
	{
		MenuItem bmg = new MenuItem(new StringBuffer().append(i).toString());
		mm.add(bmg);
		bmg.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				HexGameTree htree = new HexGameTree(i);
				if (isNonEmpty())
					mainApp.newFrame(htree);
				else
					replaceTree(htree, new StringBuffer().append("Untitled ").append(mainApp.ititle++).toString());
			} } );
	}

	/**
	 * The board size comes from the tree. Each display preference is applied only if stored,
	 * otherwise HexGameUI keeps its own setting, and the casts expect the types that the
	 * Make-default item stores.
	 */
	public GameUI getCompatibleUI(GameTree gt)
	{
		HexGameTree ht = (HexGameTree)gt;
		HexGameUI hui = new HexGameUI(ht.getSize(), this);
		Object mo, go, nfho, ao;
		if ((mo = mainApp.getPref("moveNumbers")) != null)
		{
				 boolean x = ((Boolean)mo).booleanValue();
				 hui.setMoveNumbers(x);
		}
		if ((go = mainApp.getPref("gridLabels")) != null)
		{
				 boolean x = ((Boolean)go).booleanValue();
				 hui.setGridLabels(x);
		}
		if ((nfho = mainApp.getPref("nonFunkyHexes")) != null)
		{
				 boolean x = ((Boolean)nfho).booleanValue();
				 hui.setNonFunkyHexes(x);
		}
		if ((ao = mainApp.getPref("boardColors")) != null)
				 hui.setColors((Color[])ao);
		return hui;
	}

	/**
	 * Two Hex trees count as compatible exactly when their board sizes match.
	 */
	protected boolean compatibleGameTrees(GameTree gt1, GameTree gt2)
	{
		HexGameTree ht1 = (HexGameTree)gt1;
		HexGameTree ht2 = (HexGameTree)gt2;
		if (ht1.getSize() == ht2.getSize())
			return true;
		else
			return false;
	}

	protected GameTree readGameTree(DataInputStream dis)
	{
		return new HexGameTree(dis);
	}

	/**
	 * Hex games cannot end in a draw.
	 */
	protected boolean tiesPossible() { return false; }

	private void rotateCurrentNode()
	{
		HexGameTree htree = (HexGameTree)gameTree;
		HexGameMove m = null;
		// The move is copied before rotating because rotateNode changes HexGameMove objects in
		// place. Without the copy, m would already hold the rotated cell and the wrong cell would
		// be unmade. At the root mx is null, so only the annotations are cleared.
		HexGameMove mx = (HexGameMove)htree.currentMove(current);
		if (mx != null)
			m = (HexGameMove)mx.duplicate();

		if (htree.rotateXNode(current)) {
			gameUI.clearAnnotations();
			if (m != null) {
				HexGameMove m2 = (HexGameMove)htree.currentMove(current);
				// On size 13 a current move (2,5) is removed from the board and history, and
				// (10,7) is placed.
				gameUI.unmakeMove(m);	// "unmake" previous
				gameUI.makeMove(m2);	// "make" rotated
				historyTA.unmakeMove(m);
				historyTA.makeMove(m2);
			}
			finishUI();
		}
	}

}
