/*
 * Enum with a single value, OK.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

public enum PermissionErrorContactsDialog$Selection {
    OK,
    ;


}
