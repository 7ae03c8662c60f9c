/*
 * Requests the phrase list for one template through ApiClient and turns the "phrase" member of the
 * JSON reply into a map from Integer keys to lists of Phrase.
 */
package jp.veltevo.nengacore.webapi;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.veltevo.nengacore.model.gson.Phrase;

import lombok.SneakyThrows;

import org.apache.http.message.BasicNameValuePair;

public class GsonDataManager {
    private final ApiClient apiClient;

    public GsonDataManager(final ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    /**
     * The template id is sent as the template_id parameter. The top-level JSON must be an object,
     * and a malformed phrase section is wrapped in an IOException that SneakyThrows rethrows
     * undeclared.
     */
    @SneakyThrows
    public Map getPhraseMap(final long templateId) {
        List params = new ArrayList();

        params.add(new BasicNameValuePair("template_id", Long
                .toString(templateId)));

        final String jsonString = apiClient.request(
                APIConstants.APIPath.PHRASE_LIST, params);

        final Gson gson = new Gson();
        final JsonParser jsonParser = new JsonParser();
        try {
            final JsonElement phrases = ((JsonObject) jsonParser.parse(jsonString)).get("phrase");
            return gson.fromJson(phrases,
                    new TypeToken<Map<Integer, List<Phrase>>>() {}.getType());
        }
        catch (JsonSyntaxException e) {
            throw new IOException(e);
        }
    }
}
