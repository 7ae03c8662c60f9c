/*
 * Shared contract: copy an element into another document and report its id.
 */
package jp.veltevo.nengacore.model;

import java.io.IOException;

public interface DesignElement {
	DesignElement duplicate(Document dstDoc) throws IOException;
	
	long getId();
}
