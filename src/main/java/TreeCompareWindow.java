/*
 * Lets the user pick two open game-tree frames, A and B, from lists built from the application's
 * frame vector, and step through the differences between their trees. Each button press searches
 * onward from where two persistent cursors stand, then moves each frame to the node found. The
 * cursors are rebuilt only when the list selections change or uninit is set, and addFrame,
 * removeFrame and treeChanged set it when a compared frame goes away or changes. Both Choice lists
 * must stay index-aligned with frameVec, because their selected indices are used directly as
 * frameVec positions.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class TreeCompareWindow extends java.awt.Frame {
	private static final long serialVersionUID = 1L;

	private GameTreeApp mainApp;

	private GameTreeFrame gtfa, gtfb;
	private GameTree gta, gtb;
	private GameTreeCursor gtca, gtcb;
	/**
	 * List positions of the frames the current cursors were built for; a mismatch with the
	 * selections triggers a restart.
	 */
	private int lastAIndex, lastBIndex;
	/**
	 * True means the trees and cursors must be set up again before the next search.
	 */
	private boolean uninit = true;
	private Vector frameVec;
	private Choice frameChoiceA, frameChoiceB;
	private Checkbox cb_valDiff, cb_extra_in_A, cb_extra_in_B;
	private Button findButton;

	public TreeCompareWindow(GameTreeApp ma, GameTreeFrame gtfax) {
		mainApp = ma;
		frameVec = mainApp.getFrameVec();
		frameChoiceA = new Choice();
		frameChoiceB = new Choice();

		// A selects gtfax, and B selects the first frame that is not gtfax. For example, with
		// frames [X, Y, Z] and gtfax Y, A gets index 1 and B gets index 0. If gtfax is the only
		// frame, B keeps its default selection.
		boolean a_unset = true;
		boolean b_unset = true;

		for (int ii = 0; ii < frameVec.size(); ++ii) {
			GameTreeFrame xx = (GameTreeFrame) frameVec.elementAt(ii);
			frameChoiceA.add(xx.getTitle());
			frameChoiceB.add(xx.getTitle());

			if (a_unset && (xx == gtfax)) {
				frameChoiceA.select(ii);
				a_unset = false;
			}

			if (b_unset && (xx != gtfax)) {
				frameChoiceB.select(ii);
				b_unset = false;
			}

		}

		setTitle("Compare Trees");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				setVisible(false);
			}
		});
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 3);

		Label lla = new Label("Frame A:");
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(lla, gbc);

		Label llb = new Label("Frame B:");
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(llb, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		add(frameChoiceA, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		add(frameChoiceB, gbc);

		// The three checkbox states are read on every press, so changing them affects the next
		// search without restarting it.
		cb_valDiff = new Checkbox("Find value differences", true);
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 2;
		add(cb_valDiff, gbc);

		cb_extra_in_B = new Checkbox("Find nodes in B, not in A", true);
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 3;
		add(cb_extra_in_B, gbc);

		cb_extra_in_A = new Checkbox("Find nodes in A, not in B", false);
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 4;
		add(cb_extra_in_A, gbc);

		findButton = new Button("Find next difference");
		findButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				compare();
				return;
			}
		});
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 5;
		add(findButton, gbc);

		pack();
	}

	// Restarts the comparison whenever the selected frames change.
	private void compare() {
		// A restart rebuilds the trees and cursors from the current selections; otherwise the
		// existing cursors continue from the last difference found.
		if (uninit || (lastAIndex != frameChoiceA.getSelectedIndex())
				|| (lastBIndex != frameChoiceB.getSelectedIndex())) {
			uninit = false;
			lastAIndex = frameChoiceA.getSelectedIndex();
			lastBIndex = frameChoiceB.getSelectedIndex();
			gtfa = (GameTreeFrame) frameVec.elementAt(lastAIndex);
			gtfb = (GameTreeFrame) frameVec.elementAt(lastBIndex);
			gta = gtfa.gameTree();
			gtb = gtfb.gameTree();
			// uninit is set back to true on failure, so the next press checks again instead of
			// searching with missing cursors.
			if (!gtfa.compatibleGameTrees(gta, gtb)) {
				uninit = true;
				mainApp
						.showMessageFront("!! Game trees are not compatible (e.g. difference board sizes)");
				return;
			}
			// This happens when both lists point at frames sharing one tree, for example the same
			// frame chosen as A and B.
			if (gta == gtb) {
				uninit = true;
				mainApp
						.showMessageFront("!! Game trees are identical -- no point in comparing them");
				return;
			}
			gtca = gta.newCursor();
			gtcb = gtb.newCursor();
		}

		// The cursors are advanced by the search, so the next press continues past this
		// difference.
		boolean diffFound = gta.findNextTreeDifference(gtca, gtb, gtcb, cb_valDiff
				.getState(), cb_extra_in_A.getState(), cb_extra_in_B.getState());

		if (diffFound) {
			gtfa.gotoNode(gtca);
			gtfb.gotoNode(gtcb);
		} else {
			mainApp.showMessageFront("No differences found.");
		}

	}

	/**
	 * The frame is appended at the end of the vector and of both lists, keeping the indices
	 * aligned.
	 */
	public void addFrame(GameTreeFrame gtf) {
		frameVec.addElement(gtf);
		frameChoiceA.add(gtf.getTitle());
		frameChoiceB.add(gtf.getTitle());
	}

	/**
	 * The frame is removed at the same index from the vector and from both lists to keep them
	 * aligned. Removing a compared frame forces a restart.
	 */
	public void removeFrame(GameTreeFrame gtf) {
		int ii = frameVec.indexOf(gtf);
		if (ii < 0) {
			System.out.println("!! TreeCompareWindow.removeFrame: frame not found");
			return;
		}
		frameVec.removeElement(gtf);
		frameChoiceA.remove(ii);
		frameChoiceB.remove(ii);
		if ((gtfa == gtf) || (gtfb == gtf)) {
			uninit = true;
		}
	}

	public void treeChanged(GameTreeFrame gtf) {
		int ii = frameVec.indexOf(gtf);
		if (ii < 0) {
			System.out.println("!! TreeCompareWindow.removeFrame: frame not found");
			return;
		}
		// The item is replaced in place so the lists stay aligned with frameVec while the title
		// changes. Both selections are put back, since remove and insert move them to the first item.
		int sa = frameChoiceA.getSelectedIndex();
		int sb = frameChoiceB.getSelectedIndex();
		frameChoiceA.remove(ii);
		frameChoiceA.insert(gtf.getTitle(), ii);
		frameChoiceA.select(sa);
		frameChoiceB.remove(ii);
		frameChoiceB.insert(gtf.getTitle(), ii);
		frameChoiceB.select(sb);
		// A title change on a compared frame forces a restart so the search starts over on its
		// tree.
		if ((gtfa == gtf) || (gtfb == gtf)) {
			uninit = true;
		}
	}

}
