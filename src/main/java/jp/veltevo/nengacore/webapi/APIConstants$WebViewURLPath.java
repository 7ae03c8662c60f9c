package jp.veltevo.nengacore.webapi;

/**
 * Paths for pages shown in a WebView. Every constant uses the one-argument constructor, so
 * isAbsolute is false for all of them.
 */
public enum APIConstants$WebViewURLPath {
    NEWS_DETAIL("apps/7/news/news_detail.php"),
    GUIDE("apps/7/howto/index.html"),
    CONTACT("contact/"),
    TERMS("apps/7/terms/index.html"),
    PRIVACY("apps/7/privacy/index.html"),
    COMPANY("apps/7/company/index.html"),
    HOWTO_PAPER("apps/sdn/howto/paper/"),
    ABOUT_PRINT("apps/7/print/index.html"),
    PRINTSERVICE_SEVEN_PRINT("apps/7/print/seven_print/index.html"),
    PRINTSERVICE_NET_PRINT("apps/7/print/net_print/index.html"),
    HOWTO_ORDER("apps/sdn/howto/order/"),
    SPECIAL("sp/special/"),
    TWITTER_LOGIN("util/twitter_login.php"),
    FACEBOOK_LOGIN("util/facebook_login.php"),
    MIXI_LOGIN("util/mixi_login.php"),
    TWITTER_BACK_URL("apps/sns/address_twitter.php"),
    FACEBOOK_BACK_URL("apps/sns/address_facebook.php"),
    MIXI_BACK_URL("apps/sns/address_mixi.php"),
    PAYMENT("apps/sdn/"),
    HISTORY("apps/sdn/history/"),
    /**
     * This path already carries a query string.
     */
    LOGIN_YUBIN_ID("saml/module.php/core/authenticate.php?as=yuubin");

    private String path;
    private boolean absolute;

    private APIConstants$WebViewURLPath(String url) {
        this.path = url;
        this.absolute = false;
    }

    /**
     * No constant uses this constructor.
     */
    private APIConstants$WebViewURLPath(String url, boolean absolute) {
        this.path = url;
        this.absolute = absolute;
    }

    public String getPath() {
        return path;
    }

    public boolean isAbsolute() {
        return absolute;
    }
}
