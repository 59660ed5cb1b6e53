/*
 * Callback receiving a chosen color together with the id it belongs to.
 */
import java.awt.Color;

public interface KWCPListener2 {
    public void newColor(Color c, int id);
}
