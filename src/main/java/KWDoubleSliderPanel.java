import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Provides a slider for a (double) parameter with a listener
 * to receive changes to it.
 */
public class KWDoubleSliderPanel extends Panel {

    private static final long serialVersionUID = 1L;

    private Scrollbar sb; ///< scrollbar initialized to value
    private KWDoubleListener listener; ///< recipient of new value
    private double min; ///< scale
    private double max; ///< scale
    private int ticks; ///< scale

    /**
     * Construct a panel with a horizontal scrollbar and description label.
     * This builds a Panel with a description and scrollbar.
     * It relies on a given method:
     * <br>&nbsp;&nbsp;public void newDouble(double val);
     */
    public KWDoubleSliderPanel(KWDoubleListener listener, double minimum, double maximum, double value, String text, int ticks) {
        // ticks sets the resolution: reported values move in steps of (max-min)/ticks.
        this.listener = listener;
        this.min = minimum;
        this.max = maximum;
        this.ticks = ticks;
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.insets = new Insets(4, 4, 4, 4);

        gbc.gridx = 0;
        add(new Label(text), gbc);

        gbc.gridx = 1; gbc.weightx = 1; gbc.weighty = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Maps the value to a tick position, truncated. With min 0, max 2, ticks 100, a value of
        // 0.5 gives 25. Requires max != min.
        sb = new Scrollbar(Scrollbar.HORIZONTAL, (int) (((value-min)/(max-min))*ticks), 1, 0, ticks+1);
        sb.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                double xx = e.getValue();
                // Inverse of the mapping: position 25 gives 25/100*2+0 = 0.5.
                listener.newDouble(xx/ticks*(max-min)+min);
            }
        });
        sb.setSize(200, 25);
        add(sb, gbc);

        validate();
    }
}
