package app;

import android.app.Application;

import app.content.Account;

/**
 * The application base of the core library. It keeps the account that the web API client reads
 * and updates, and the running instance for code that is given no context.
 */
public class NengaApplication extends Application {

    private static NengaApplication instance;

    /** Null until the API client has read the stored account. */
    private Account account;

    public static NengaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
