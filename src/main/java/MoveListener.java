// Interface for objects that want to be told about moves
//  selected by the user.

public interface MoveListener {
    // Called with the move that was selected.
    void handleMove(GameMove mov);
}
