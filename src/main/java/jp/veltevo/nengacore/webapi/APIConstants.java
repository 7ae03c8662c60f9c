/*
 * Holds the server's fixed addresses as two enums: APIPath names the API endpoints, and
 * WebViewURLPath names the pages a WebView loads, which WebViewLoader turns into an address
 * through the application's ApiUrlProvider. Each constant keeps one string and an absolute flag,
 * read through getPath and isAbsolute. The flag marks a string that is already a whole URL rather
 * than a path.
 */
package jp.veltevo.nengacore.webapi;

/**
 * Server paths: API endpoints and pages shown in a WebView.
 */
public final class APIConstants {

    /**
     * Only the nested enums are used; the private constructor keeps the holder class itself from
     * being instantiated.
     */
    private APIConstants() {
    }

    /**
     * Endpoints are bare script names built with the one-argument constructor, so they are
     * relative unless stated otherwise.
     */
    public enum APIPath {
        SERVICECHECK("servicecheck.php"),
        SET_DEVICEID("set_deviceid.php"),
        KEEP_ALIVE("keep_alive.php"),
        CHECK_VERSION_AND("check_version_and.php"),
        CHECK_APP_VERSION_AND("check_app_version_and.php"),
        CATEGORY_LIST("category_list.php"),
        TASTE_LIST("taste_list.php"),
        TEMPLATE_LIST("template_list.php"),
        TEMPLATE_HEADER("template_header.php"),
        TEMPLATE("template.php"),
        STAMP_LIST("stamp_list.php"),
        FAVORITE("favorite.php"),
        TEMPLATE_RECOMMEND_LIST("template_recommend_list.php"),
        USER_HANDPRINT("user_handprint.php"),
        USER_HANDPRINT_LIST("user_handprint_list.php"),
        DELETE_USER_HANDPRINT("delete_user_handprint.php"),
        PHRASE_LIST("phrase_list.php"),
        USER_DESIGN("user_design.php"),
        USER_TEMPLATE_LIST("user_template_list.php"),
        USER_TEMPLATE("user_template.php"),
        DELETE_USER_TEMPLATE("delete_user_template.php"),
        USER_ADDRESS_TEMPLATE("user_address_template.php"),
        SEVENNENGA_UPLOAD("sevennenga_upload.php"),
        LOGIN_CHECK("login_check.php"),
        ADDRESS_PARSE("address_parse.php"),
        NEWS_LIST("news_list.php"),
        ADDRESS_SEND_PARSE("address_send_parse.php"),
        ADDRESS_DIRECT_INPUT("address_direct_input.php"),
        ADDRESS_MAIL_INPUT("address_mail_input.php"),
        ADDRESS_SNS_INPUT("address_sns_input.php"),
        UPDATE_MESSAGE("update_message.php"),
        PRESENTATION_LIST("presentation_list.php"),

        SEND_ERROR_REPORT("send_error_report.php"),
        /**
         * Same script name as SEND_ERROR_REPORT but given as a full URL on another host, making it
         * the only APIPath built with absolute set to true.
         */
        SEND_ERROR_REPORT_DEVEL("http://errors.example/send_error_report.php", true);

        /**
         * Set only by the constructors; no method changes them once the constant exists.
         */
        private String path;
        private boolean absolute;

        /**
         * Relative form: the path is kept exactly as given and absolute is false.
         */
        private APIPath(String path) {
            this.path = path;
            this.absolute = false;
        }

        /**
         * Here the string is a whole URL, and absolute takes the value the constant passes.
         */
        private APIPath(String url, boolean absolute) {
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

    /**
     * Every constant here uses the one-argument constructor, so isAbsolute returns false for all
     * of them.
     */
    public enum WebViewURLPath {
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
         * This path already carries a query string, so any query passed to
         * WebViewLoader.loadWithQuery is appended after it exactly as given.
         */
        LOGIN_YUBIN_ID("saml/module.php/core/authenticate.php?as=yuubin");

        private String path;
        private boolean absolute;

        private WebViewURLPath(String url) {
            this.path = url;
            this.absolute = false;
        }

        private WebViewURLPath(String url, boolean absolute) {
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
}
