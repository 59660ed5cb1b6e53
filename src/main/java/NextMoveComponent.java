import java.awt.Component;

// Interface for some abstraction of a pane that can show next moves
//  in possibly various different ways.

public interface NextMoveComponent {
    /**
     * The component to place in a layout; it displays the moves passed to the show methods below.
     */
    Component getComponent();
    void showWinNM(GameMove mov);
    void showLoseNM(GameMove mov);
    void showUnknownNM(GameMove mov);
    void showTieNM(GameMove mov);
    void showFavorableNM(GameMove mov);
    void showUnfavorableNM(GameMove mov);
    void clearNextMoves();
    void addMoveListener(MoveListener ml);
    void removeMoveListener(MoveListener ml);
}
