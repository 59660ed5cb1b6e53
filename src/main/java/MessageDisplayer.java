// Interface for some abstraction of a pane or window that can
//  show simple text messages to the user.

public interface MessageDisplayer {
    // Post a message that you would like to make sure the user sees
    //  without delay.
    void showMessageFront(String mess);

    // Post a message that the user can see later when they have
    //  the time.
    void showMessageBack(String mess);
}
