package app.event;

import app.content.StampRow;

/**
 * Posted when a stamp is picked, to place it on the design.
 */
public class AddStampEvent {
    public final StampRow stamp;

    public AddStampEvent(StampRow stamp) {
        this.stamp = stamp;
    }
}
