package com.rennovio.metasys.command.remote;

import com.rennovio.domain.fileTransfer.JCIFileInfo;
import com.rennovio.framework.command.CommandExecutionException;


import org.w3c.dom.Element;

/**
 * The server side of a file transfer: pieces posted to, or fetched from, a file on a device.
 */
public class FileTransferWSImpl {

	private static ServiceCall call(String method, String device, String path, String transferId) throws CommandExecutionException {
		ServiceCall c = new ServiceCall("FileTransferWS.properties", FileTransferWSImpl.class, method);
		c.put("device", device);
		c.put("path", path);
		c.put("transferId", transferId);
		return c;
	}

	/**
	 * Sends one piece (Base64) of a file.
	 */
	public void PostFile(String device, String path, int piece, String content, String transferId) throws CommandExecutionException {
		ServiceCall c = call("PostFile", device, path, transferId);
		c.put("piece", String.valueOf(piece));
		c.put("content", content);
		c.run();
	}

	/**
	 * @return the status code of moving the posted file into place (0 when done)
	 */
	public int FinalizeFile(String device, String path, String transferId) throws CommandExecutionException {
		return Integer.parseInt(call("FinalizeFile", device, path, transferId).run().getTextContent().trim());
	}

	/**
	 * @return the size of a file on the device and the number of pieces it is fetched in
	 */
	public JCIFileInfo GetFileInfoAndPieces(String device, String path, String transferId) throws CommandExecutionException {
		Element r = call("GetFileInfoAndPieces", device, path, transferId).run();
		JCIFileInfo info = new JCIFileInfo();
		info.setSize(Long.parseLong(r.getAttribute("size")));
		info.pieces = Integer.parseInt(r.getAttribute("pieces"));
		return info;
	}

	/**
	 * @return one piece (Base64) of a file on the device
	 */
	public String GetFile(String device, String path, int piece, String transferId) throws CommandExecutionException {
		ServiceCall c = call("GetFile", device, path, transferId);
		c.put("piece", String.valueOf(piece));
		return c.run().getTextContent().trim();
	}

	/**
	 * Ends a transfer on the device.
	 *
	 * @param deleteFile true to delete the file
	 * @param deleteTemp true to delete what a failed transfer left
	 */
	public void DoneWithTempFile(String device, String path, boolean deleteFile, boolean deleteTemp, String transferId)
			throws CommandExecutionException {
		ServiceCall c = call("DoneWithTempFile", device, path, transferId);
		c.put("deleteFile", String.valueOf(deleteFile));
		c.put("deleteTemp", String.valueOf(deleteTemp));
		c.run();
	}
}
