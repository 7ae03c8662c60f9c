package event;

/**
 * The position a pager moved to, so that the list behind it scrolls to the same item.
 */
public class ListSelectionChangedEvent {
    public final int position;

    public ListSelectionChangedEvent(int position) {
        this.position = position;
    }
}
