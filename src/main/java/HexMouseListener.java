/**
 * Receives the hex cell and mouse details of each canvas press.
 */
public interface HexMouseListener {
  public void hexMousePressed(HexMouseEvent hme);
}
