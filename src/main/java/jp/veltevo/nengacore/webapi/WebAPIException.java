/*
 * An exception that carries a list of error messages, an optional JSON response and an optional
 * BaseResponse. The custom writeObject/readObject pair stores the message list and the JSON as a
 * string. mResponse is not written, so getResponse returns null after deserialization.
 */
package jp.veltevo.nengacore.webapi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.veltevo.nengacore.retrofit.response.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAPIException extends Exception {
    private static final long serialVersionUID = 1L;

    private List<String> mMessages = null;
    private BaseResponse mResponse = null;

    private JSONObject mResponseData;

    public WebAPIException(final String message) {
        this(message, null);
    }

    public WebAPIException(final String message, final JSONObject response) {
        super(message);

        mResponseData = response;
        mMessages = new ArrayList<String>();
        mMessages.add(message);
    }

    @SuppressWarnings("unused")
    public WebAPIException(List<String> messages) {
        this(messages, null);
    }

    public WebAPIException(final List<String> messages, final JSONObject response) {
        // The first message becomes getMessage(); an empty list gives null. The list is copied, so
        // later changes to the caller's list have no effect here.
        super((messages.size() > 0) ? messages.get(0) : null);

        mResponseData = response;
        mMessages = new ArrayList<String>(messages);
    }

    public WebAPIException(final BaseResponse response) {
        this(response.getError(), null);
        mResponse = response;
    }

    @SuppressWarnings("unchecked")
    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Values must be read in the order writeObject wrote them: the message list first, then
        // the JSON string.
        final Object obj = in.readObject();
        if (obj instanceof List) {
            mMessages = (List<String>) obj;
        }

        // A null string means there was no response data when the exception was serialized.
        final String strJson = (String) in.readObject();
        if (strJson != null) {
            try {
                mResponseData = new JSONObject(strJson);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.writeObject(mMessages);

        if (mResponseData != null) {
            out.writeObject(mResponseData.toString());
        } else {
            out.writeObject(null);
        }
    }

    /**
     * This never returns null; an empty list stands in when no messages were set.
     */
    public List<String> getMessages() {
        if (mMessages != null) {
            return mMessages;
        }
        return new ArrayList<String>();
    }

    public BaseResponse getResponse() {
        return mResponse;
    }

    public JSONObject getResponseData() {
        return mResponseData;
    }
}
