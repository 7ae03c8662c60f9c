package app.event;

import event.ListSelectionChangedEvent;

/**
 * Posted when the template preview shows another page; the template grid behind it follows.
 */
public class PageSelectedEvent extends ListSelectionChangedEvent {
    public PageSelectedEvent(int position) {
        super(position);
    }
}
