package api;

import app.NengaApplication;
import app.util.Logger;

import jp.veltevo.nengacore.retrofit.APIConfig;
import jp.veltevo.nengacore.webapi.ApiClient;

/**
 * The web API client's settings: the server address from AppApiUrlProvider, which also bounds
 * where the Basic-auth credentials given to ApiClient.configure are sent.
 */
public class ApiClientConfig implements APIConfig {

    @Override
    public String getAuthenticationBaseUrl() {
        return getBaseUrl();
    }

    @Override
    public String getBaseUrl() {
        return AppApiUrlProvider.getBaseUrl(NengaApplication.getInstance());
    }

    @Override
    public String getBasicAuthenticationPassword() {
        return ApiClient.getBasicAuthenticationPassword();
    }

    @Override
    public String getBasicAuthenticationUser() {
        return ApiClient.getBasicAuthenticationUser();
    }

    /** HTTP bodies are logged only while debug logging is on. */
    @Override
    public boolean isEnableLogging() {
        return Logger.debugEnabled;
    }
}
