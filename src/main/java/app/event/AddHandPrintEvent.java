package app.event;

import app.content.HandPrintRecord;

/**
 * Posted when a hand print is picked, to place it on the design.
 */
public class AddHandPrintEvent {
    public final HandPrintRecord handPrint;

    public AddHandPrintEvent(HandPrintRecord handPrint) {
        this.handPrint = handPrint;
    }
}
