/*
 * Declares an empty abstract class that has no fields, constructors or methods.
 */
package jp.co.sellalix.sevennenga_app.app.activity;

public abstract class ActivityMarker {

}
