/**
 * Game move with position, colour, flags and the links it adds or removes, plus horizontal and
 * vertical reflection.
 */
public interface TwixtGameMove extends GameMove {
    int px();
    int py();
    int color();
    public boolean isLong();
    public boolean pbemPlusNull();
    public TwixtLink[] removedLinks();
    public TwixtLink[] addedLinks();

    public void reflectH(int index);
    public void reflectV(int index);
}
