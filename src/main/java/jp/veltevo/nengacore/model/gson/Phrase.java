/*
 * Gson fills both fields from the phrase_id and message keys; with no setters, only
 * deserialization ever sets them.
 */
package jp.veltevo.nengacore.model.gson;

import com.google.gson.annotations.SerializedName;

/**
 * A ready-made greeting from phrase_list.php.
 */
public class Phrase {

    @SerializedName("phrase_id")
    private long phraseId;
    @SerializedName("message")
    private String message;

    public long getPhraseId() {
        return phraseId;
    }

    public String getMessage() {
        return message;
    }
}
