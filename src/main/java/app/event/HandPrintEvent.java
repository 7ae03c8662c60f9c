package app.event;

import jp.veltevo.nengacore.model.EmbedHandPrint;

/**
 * Posted when a hand print's delete handle is released.
 */
public class HandPrintEvent {
    public final EmbedHandPrint handPrint;

    public HandPrintEvent(EmbedHandPrint handPrint) {
        this.handPrint = handPrint;
    }
}
