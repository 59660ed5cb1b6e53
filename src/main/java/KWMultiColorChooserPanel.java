import java.awt.Choice;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Panel form of the chooser frame. names, ids and colors are parallel arrays with at least one
 * entry. The caller lays the panel out and shows it.
 */
class KWMultiColorChooserPanel extends Panel
 implements ItemListener, KWCPListener2 {

    private static final long serialVersionUID = 1L;

    KWCPListener2 listener; ///< handed new colors
    String[] names; ///< id names of settings
    int[] ids; ///< ids of settings
    Color[] colors; ///< stored colors
    int index; ///< current setting
    KWColorChooserPanel2 ccp; ///< the color chooser panel
    Choice xchoice; ///< setting chooser

    /** Construct a panel with the ccp and a choice of id name to control color of.*/
    KWMultiColorChooserPanel(String[] names, int[] ids, Color[] colors, KWCPListener2 listener) {
        this.listener = listener;
        this.names = names;
        this.ids = ids;
        // The colors array is shared with the caller and updated in place.
        this.colors = colors;
        this.index = 0;		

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

        ccp = new KWColorChooserPanel2(this, ids[index], colors[index]);
        gbc.gridx = 0; gbc.weightx = 1; gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL; add(ccp, gbc);

    }

    /** Implement ItemListener. Change the setting to be controlled.*/
    public void itemStateChanged(ItemEvent e) { //change the setting to be controlled
        index = xchoice.getSelectedIndex();
        // Only the sliders move here. No color is reported until the user drags one.
        ccp.setID(ids[index]);
        ccp.setColor(colors[index]);
    }

    /** Implement KWCPListener2; simply propagate new value */
    public void newColor(Color c, int id) { //change the setting that provoked the slider event
        // Stored at the selected entry, which is also the one whose id the panel reports.
        colors[this.index] = c;
        listener.newColor(c, id);
    }
}
