/*
 * Application subclass that supplies the app's API URL provider, lazily builds one shared
 * analytics tracker, and keeps a last id for other code to read and write. On start-up it lowers
 * logging to warnings, installs the error-log store and configures the API client.
 */
package jp.co.sellalix.sevennenga_app;

import analytics.Tracker;
import analytics.TrackerFactory;

import android.util.Log;

import api.AppApiUrlProvider;

import base.BaseApplication;

import errorlog.ErrorLogStore;

import jp.veltevo.nengacore.webapi.ApiClient;
import jp.veltevo.nengacore.webapi.ApiUrlProvider;

import app.util.Logger;

/**
 * アプリケーションクラス。
 */
public class SevenNengaApplication extends BaseApplication {

    private Tracker tracker;

    /**
     * Starts at -1 and stays there until setLastId stores another value.
     */
    private long lastId = -1;

    @Override
    public ApiUrlProvider createApiUrlProvider() {
        return new AppApiUrlProvider();
    }

    /*
     * 複数タイミングで初期化されない様に
     * synchronizedでロックするようにする。
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = TrackerFactory
                    .getInstance(this)
                    .newTracker("UA-XXXXXXXXX-X");
        }

        return tracker;
    }

    public long getLastId() {
        return lastId;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.setLogLevel(Log.WARN);

        ErrorLogStore.install(this);

        ApiClient.configure("", "");
    }
}
