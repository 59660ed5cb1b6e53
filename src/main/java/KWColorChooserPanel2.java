/*
 * Three horizontal scrollbars edit the red, green and blue parts of one color. The current
 * components live in rr, gg and bb, which all three adjustment handlers share, so moving any one
 * bar rebuilds the full color from the latest values and sends it with the current id to the
 * listener. setID and setColor point the existing panel at another setting without building a new
 * one.
 */
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Provides three scrollbars for a color setting.
 * The panel reports the (new) color it controls through the listener
 * as (the color,id) pair.
 */
public class KWColorChooserPanel2 extends Panel {

    private static final long serialVersionUID = 1L;

    Scrollbar redsb; ///< red component
    Scrollbar greensb; ///< green component
    Scrollbar bluesb; ///< blue component
    int rr; ///< current red component
    int gg;
    int bb;
    KWCPListener2 listener; ///< recipient of new color
    int id; ///< passed on to listener

    public KWColorChooserPanel2(KWCPListener2 listener, int id, Color color) {
        this.listener = listener;
        this.id = id;
        rr = color.getRed();
        gg = color.getGreen();
        bb = color.getBlue();
        setLayout(new GridBagLayout());
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridx = 1; gbc2.weightx = 1; gbc2.weighty = 1;
        gbc2.fill = GridBagConstraints.HORIZONTAL;
        gbc2.insets = new Insets(4, 4, 4, 4);

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.gridx = 0;
        gbc1.insets = new Insets(4, 4, 4, 4);

        add(new Label("R:"), gbc1);
        // Visible amount 1 with maximum 256 limits values to 0 through 255, the valid range for a
        // Color component.
        redsb = new Scrollbar(Scrollbar.HORIZONTAL, rr, 1, 0, 256);
        redsb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Only red changes here; with gg=10 and bb=20, moving this bar to 200 reports
                // Color(200,10,20).
                rr = e.getValue();
                KWColorChooserPanel2.this.listener.newColor(new Color(rr, gg, bb), KWColorChooserPanel2.this.id);
            }
        });
        redsb.setSize(200, 25);
        add(redsb, gbc2);

        add(new Label("G:"), gbc1);
        greensb = new Scrollbar(Scrollbar.HORIZONTAL, gg, 1, 0, 256);
        greensb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                gg = e.getValue();
                KWColorChooserPanel2.this.listener.newColor(new Color(rr, gg, bb), KWColorChooserPanel2.this.id);
            }
        });
        greensb.setSize(200, 25);
        add(greensb, gbc2);

        add(new Label("B:"), gbc1);
        bluesb = new Scrollbar(Scrollbar.HORIZONTAL, bb, 1, 0, 256);
        bluesb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                bb = e.getValue();
                KWColorChooserPanel2.this.listener.newColor(new Color(rr, gg, bb), KWColorChooserPanel2.this.id);
            }
        });
        bluesb.setSize(200, 25);
        add(bluesb, gbc2);

        validate();
    }

    /** Set the id to be passed to the listener */
    public void setID(int id) {
        // Later slider changes report this id; the color shown stays as it is.
        this.id = id;
    }

    /** Set the immediate color */
    public void setColor(Color color) {
        // Fields are set before the bars, so a later drag combines with this color rather than the
        // previous one.
        rr = color.getRed();
        gg = color.getGreen();
        bb = color.getBlue();
        redsb.setValue(rr);
        greensb.setValue(gg);
        bluesb.setValue(bb);
    }
}
