/*
 * Plain two-value enum, OK and CANCEL, with no members of its own.
 */
package jp.co.sellalix.sevennenga_app.app.dialog;

public enum OrderDisabledDialog$OrderDisabledSelection {
    OK, CANCEL,
}
