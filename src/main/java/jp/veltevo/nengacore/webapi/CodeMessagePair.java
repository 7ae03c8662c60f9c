/*
 * Holds an integer code with a message string; both are set once in the constructor and only read
 * afterwards.
 */
package jp.veltevo.nengacore.webapi;

public class CodeMessagePair {

	private int code;
	private String message;

	public CodeMessagePair(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}
}
