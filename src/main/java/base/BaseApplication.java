package base;

import app.NengaApplication;

import jp.veltevo.nengacore.webapi.ApiUrlProvider;

/**
 * Application base of the app: the app supplies the provider of its server addresses.
 */
public abstract class BaseApplication extends NengaApplication {

    private ApiUrlProvider apiUrlProvider;

    public abstract ApiUrlProvider createApiUrlProvider();

    /** Created on first use and kept. */
    public synchronized ApiUrlProvider getApiUrlProvider() {
        if (apiUrlProvider == null) {
            apiUrlProvider = createApiUrlProvider();
        }
        return apiUrlProvider;
    }
}
