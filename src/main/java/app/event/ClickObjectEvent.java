package app.event;

import app.document.view.ClickableElementView;

/**
 * Posted by PageView when a tap lands on a clickable element of the page.
 */
public class ClickObjectEvent {
    public final ClickableElementView element;

    public ClickObjectEvent(ClickableElementView element) {
        this.element = element;
    }
}
