package com.rennovio.domain.fileTransfer;

/**
 * The size of a file and the number of pieces it is sent in.
 */
public class JCIFileInfo extends com.rennovio.framework.command.remote.AbstractBusinessObject {

	private static final long serialVersionUID = 1L;
	private long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	/** The number of pieces; read and written directly by the file transfer. */
	public int pieces;
}
