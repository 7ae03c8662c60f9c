package api;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.NengaApplication;

import jp.co.sellalix.sevennenga_app.R;
import jp.veltevo.nengacore.webapi.APIConstants;
import jp.veltevo.nengacore.webapi.ApiUrlProvider;

/**
 * Resolves API and page paths against the server address. The address is the default
 * SharedPreferences key "api_base_url" when set, else the string resource api_base_url.
 */
public class AppApiUrlProvider implements ApiUrlProvider {

    public static final String KEY_API_BASE_URL = "api_base_url";

    /** The server address, ending in "/". */
    public static String getBaseUrl(Context context) {
        final String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_API_BASE_URL, null);
        return TextUtils.isEmpty(url) ? context.getString(R.string.api_base_url) : url;
    }

    @Override
    public String getApiUrl(APIConstants.APIPath path) {
        return path.isAbsolute() ? path.getPath() : getBaseUrl(NengaApplication.getInstance()) + path.getPath();
    }

    @Override
    public String getWebViewUrl(APIConstants.WebViewURLPath path) {
        return path.isAbsolute() ? path.getPath() : getBaseUrl(NengaApplication.getInstance()) + path.getPath();
    }
}
