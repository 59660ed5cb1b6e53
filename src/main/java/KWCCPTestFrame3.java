import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Frame pairing a setting chooser with one color panel. names, ids and colors are parallel arrays
 * with at least one entry. The frame shows itself on construction.
 */
class KWCCPTestFrame3 extends Frame
 implements ItemListener, KWCPListener2 {

    private static final long serialVersionUID = 1L;

    KWCPListener2 listener; ///< handed new colors
    String[] names; ///< id names of settings
    int[] ids; ///< ids of settings
    Color[] colors; ///< stored colors
    int index; ///< current setting
    KWColorChooserPanel2 ccp; ///< the color chooser panel
    Choice xchoice; ///< setting chooser

    /** Construct a frame with the ccp and a choice of id name to control color of.*/
    KWCCPTestFrame3(String[] names, int[] ids, Color[] colors, KWCPListener2 listener, int xpos, int ypos) {
        this.listener = listener;
        this.names = names;
        this.ids = ids;
        // The caller's colors array is kept, so picked colors are written back into it.
        this.colors = colors;
        this.index = 0;

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                dispose();
            }
        });
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);

        xchoice = new Choice();
        xchoice.addItemListener(this);
        for (int i = 0; i<names.length; i++) {
            xchoice.add(names[i]);
        }
        xchoice.select(index);
        gbc.gridx = 0; gbc.weighty = 1; add(xchoice, gbc);

        // The panel starts on entry 0, matching the initial choice selection.
        ccp = new KWColorChooserPanel2(this, ids[index], colors[index]);
        gbc.gridx = 0; gbc.weightx = 1; gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL; add(ccp, gbc);

        pack();
        this.setLocation(xpos, ypos);
        setVisible(true);
    }

    /** Implement ItemListener. Change the setting to be controlled.*/
    public void itemStateChanged(ItemEvent e) { //change the setting to be controlled
        index = xchoice.getSelectedIndex();
        // Switching entries only moves the sliders. No color is reported until one is dragged.
        ccp.setID(ids[index]);
        ccp.setColor(colors[index]);
    }

    /** Implement KWCPListener2; simply propagate new value */
    public void newColor(Color c, int id) { //change the setting that provoked the slider event
        // Stored at the selected index. The reported id comes from the panel, which follows the
        // same selection.
        colors[this.index] = c;
        listener.newColor(c, id);
    }
}
