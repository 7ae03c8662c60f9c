/*
 * Holds a long id with a boolean flag, both set only by the constructor.
 */
package jp.veltevo.nengacore.webapi;

public class IdFlagPair {

	private long    id;
	private boolean flag;
	
	public IdFlagPair(long id, boolean flag) {
		this.id   = id;
		this.flag = flag;
	}

	public long getId() {
		return id;
	}

	public boolean getFlag() {
		return flag;
	}
}
