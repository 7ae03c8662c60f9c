/*
 * Supplies base URLs, Basic authentication credentials and a logging switch; Basic authentication
 * counts as on whenever the user name is non-null.
 */
package jp.veltevo.nengacore.retrofit;

public interface APIConfig {

    String getAuthenticationBaseUrl();

    String getBaseUrl();

    /** Basic 認証のパスワードを返します */
    String getBasicAuthenticationPassword();

    /** Basic 認証のユーザー名を返します */
    String getBasicAuthenticationUser();

    /** ベーシック認証を利用しているなら true を返します */
    default boolean isBasicAuthenticationEnabled() {
        return getBasicAuthenticationUser() != null;
    }

    /** ログ出力の有効化判定を返します */
    boolean isEnableLogging();

}
