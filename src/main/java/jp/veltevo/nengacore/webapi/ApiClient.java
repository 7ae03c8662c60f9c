package jp.veltevo.nengacore.webapi;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClientConfig;

import app.content.Account;

import base.BaseApplication;

import jp.veltevo.nengacore.retrofit.APIClient;
import jp.veltevo.nengacore.retrofit.response.CheckAppVersionAndResponse;
import jp.veltevo.nengacore.retrofit.response.ServiceCheckResponse;

import lombok.SneakyThrows;

import okhttp3.HttpUrl;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web API as the loaders, synchronizers and services call it: a server path and its
 * parameters in, the reply as JSON or text out. Every request runs through the Retrofit
 * APIClient, which adds the User-Agent and Basic auth, turns a status other than 200 into an
 * IOException, keeps the stored session up to date from each reply and turns code 1 into a
 * WebAPIException. Form requests carry the account's deviceid and sid.
 */
public class ApiClient {

    private static String basicAuthenticationUser;
    private static String basicAuthenticationPassword;

    private final APIClient apiClient;
    private final ApiUrlProvider urlProvider;

    public ApiClient(Context context) {
        final BaseApplication application = (BaseApplication) context.getApplicationContext();
        this.urlProvider = application.getApiUrlProvider();
        this.apiClient = APIClient.get(application, new ApiClientConfig());
    }

    /**
     * Sets the Basic-auth credentials sent to the server (a null user sends none) and drops the
     * HTTP client built before, so the next request uses them.
     */
    public static synchronized void configure(String user, String password) {
        basicAuthenticationUser = user;
        basicAuthenticationPassword = password;
        APIClient.destroy();
    }

    public static synchronized String getBasicAuthenticationUser() {
        return basicAuthenticationUser;
    }

    public static synchronized String getBasicAuthenticationPassword() {
        return basicAuthenticationPassword;
    }

    /** The stored account, or null before one is made. */
    public Account getAccount() {
        return apiClient.getAccountEntity();
    }

    /** The account whose session the requests carry. */
    public Account getSession() {
        return apiClient.getAccountEntity();
    }

    /** deviceid and sid of the stored account; empty without one. */
    public List<NameValuePair> getDefaultParams() {
        final List<NameValuePair> params = new ArrayList<>();
        for (Map.Entry<String, String> e : apiClient.getBasicParameters().entrySet()) {
            params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return params;
    }

    // ---- status, version and account ----

    public CodeMessagePair getServiceStatus() throws IOException {
        final ServiceCheckResponse response = apiClient.serviceCheck();
        final Integer status = response.getServiceStatus();
        return new CodeMessagePair(status == null ? 1 : status, response.getMessage());
    }

    public AppVersionCheck getAppVersionCheck() throws IOException, WebAPIException {
        final CheckAppVersionAndResponse response = apiClient.checkAppVersionAnd();
        final AppVersionCheck check = new AppVersionCheck();
        final Integer versionCode = response.getVersionCode();
        if (versionCode != null) {
            check.setRequiredVersionCode(versionCode);
        } else {
            check.setRequiredVersionName(response.getVersionName());
        }
        check.setUpdateMessage(response.getUpdateMessage());
        return check;
    }

    @SneakyThrows(WebAPIException.class)
    public SyncTimes getSyncTimes() throws IOException {
        return apiClient.checkVersionAnd();
    }

    /** Registers a new device id with the server and returns it. */
    public String getDeviceId() throws IOException, WebAPIException {
        return apiClient.registerDeviceId(null, apiClient.generateSubUpdateToken(), null);
    }

    /** Brings the stored account's session and login status in line with the server. */
    public void syncAccount() throws IOException, WebAPIException {
        apiClient.keepAlive();
    }

    public void keepAlive() throws IOException, WebAPIException {
        apiClient.keepAlive();
    }

    // ---- requests by path ----

    /** GET with the account's deviceid and sid in the query. */
    @SneakyThrows
    public JSONObject get(APIConstants.APIPath path) {
        final HttpUrl.Builder url = HttpUrl.get(urlProvider.getApiUrl(path)).newBuilder();
        for (NameValuePair p : getDefaultParams()) {
            url.addQueryParameter(p.getName(), p.getValue());
        }
        return toJson(apiClient.getText(url.build().toString()));
    }

    /** Plain GET, no parameters. */
    @SneakyThrows({IOException.class, WebAPIException.class})
    public JSONObject getObject(APIConstants.APIPath path) throws JSONException {
        return new JSONObject(apiClient.getText(urlProvider.getApiUrl(path)));
    }

    /** POST of the account's deviceid and sid. */
    @SneakyThrows({IOException.class, WebAPIException.class})
    public JSONObject fetchObject(APIConstants.APIPath path) throws JSONException {
        return new JSONObject(postForm(path, new ArrayList<NameValuePair>()));
    }

    @SneakyThrows({IOException.class, WebAPIException.class})
    public JSONObject getObjectWithParams(APIConstants.APIPath path, Map<String, String> params)
            throws JSONException {
        final List<NameValuePair> list = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
        }
        return new JSONObject(postForm(path, list));
    }

    public JSONObject post(APIConstants.APIPath path, List<NameValuePair> params)
            throws IOException, WebAPIException {
        return toJson(postForm(path, params));
    }

    public void delete(APIConstants.APIPath path, List<NameValuePair> params)
            throws IOException, WebAPIException {
        postForm(path, params);
    }

    @SneakyThrows(WebAPIException.class)
    public JSONObject requestJson(APIConstants.APIPath path) throws IOException {
        return toJson(postForm(path, new ArrayList<NameValuePair>()));
    }

    /** The reply text of a form POST. */
    @SneakyThrows(WebAPIException.class)
    public String request(APIConstants.APIPath path, List<NameValuePair> params) throws IOException {
        return postForm(path, params);
    }

    @SneakyThrows(WebAPIException.class)
    public String requestString(APIConstants.APIPath path, List<NameValuePair> params) throws IOException {
        return postForm(path, params);
    }

    /** Sends the file as the whole request body. */
    @SneakyThrows(WebAPIException.class)
    public JSONObject upload(APIConstants.APIPath path, File file, String contentType) throws IOException {
        return toJson(apiClient.postText(urlProvider.getApiUrl(path), file, contentType));
    }

    private String postForm(APIConstants.APIPath path, List<NameValuePair> params)
            throws IOException, WebAPIException {
        // A missing value (no session yet) goes out as an empty field, as BaseRequest sends it.
        final Map<String, String> fields = new HashMap<>();
        for (NameValuePair p : getDefaultParams()) {
            fields.put(p.getName(), p.getValue() == null ? "" : p.getValue());
        }
        for (NameValuePair p : params) {
            fields.put(p.getName(), p.getValue() == null ? "" : p.getValue());
        }
        return apiClient.postText(urlProvider.getApiUrl(path), fields);
    }

    private static JSONObject toJson(String text) throws IOException {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
