package app.event;

import jp.veltevo.nengacore.model.EmbedStamp;

/**
 * Posted when a stamp's delete handle is released.
 */
public class RemoveEmbedStampEvent {
    public final EmbedStamp embedStamp;

    public RemoveEmbedStampEvent(EmbedStamp embedStamp) {
        this.embedStamp = embedStamp;
    }
}
