package app.event;

import jp.veltevo.nengacore.model.TextArea;

/**
 * Posted when a selected text area is tapped, to edit its text.
 */
public class EditTextAreaEvent {
    public final TextArea textArea;

    public EditTextAreaEvent(TextArea textArea) {
        this.textArea = textArea;
    }
}
