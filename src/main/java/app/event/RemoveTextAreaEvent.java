package app.event;

import jp.veltevo.nengacore.model.TextArea;

/**
 * Posted when a text area's delete handle is released.
 */
public class RemoveTextAreaEvent {
    public final TextArea textArea;

    public RemoveTextAreaEvent(TextArea textArea) {
        this.textArea = textArea;
    }
}
