/**
 * A listener to be created by a component and handed to a KWDoubleSliderPanel
 * which extends Panel.
 */
public interface KWDoubleListener {
    /**
     * Receives the slider's value, already scaled back into the panel's range.
     */
    public void newDouble(double value);
}
