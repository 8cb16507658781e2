package com.rennovio.framework.util.filetransfer;

import com.rennovio.domain.fileTransfer.JCIFileInfo;
import com.rennovio.framework.FrameworkProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * The client side of a file transfer: a local file is sent and received in Base64 pieces of the
 * size the server sets (FileTransfer.PieceSizeInChars); received pieces are collected in a temp
 * file that FinalizeFile moves into place.
 */
public class FileTransfer {

	private static final Logger logger = Logger.getLogger(FileTransfer.class);
	/** Returned when a piece cannot be written or a file finalized. */
	public static final int ERROR_IO = 520;

	private static int pieceBytes() {
		return Math.max(3, FrameworkProperties.getFileTransferPieceSizeInChars() / 4 * 3);
	}

	/**
	 * @param forReading true for a file to send
	 * @return the file's size and the number of pieces it is sent in
	 */
	public JCIFileInfo ReadFileInfo(String path, boolean forReading, String session) {
		JCIFileInfo info = new JCIFileInfo();
		long size = new File(path).length();
		info.setSize(size);
		info.pieces = (int) ((size + pieceBytes() - 1) / pieceBytes());
		return info;
	}

	/**
	 * @return the piece, Base64; "" when it cannot be read
	 */
	public String ReadFile(String path, int piece, String session) {
		try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
			long start = (long) piece * pieceBytes();
			int len = (int) Math.max(0, Math.min(pieceBytes(), f.length() - start));
			byte[] b = new byte[len];
			f.seek(start);
			f.readFully(b);
			return Base64.getEncoder().encodeToString(b);
		} catch (IOException e) {
			logger.error("Unable to read piece " + piece + " of " + path, e);
			return "";
		}
	}

	private static File temp(String path, String transferId) {
		return new File(path + "." + transferId + ".part");
	}

	/**
	 * Appends a received piece to the transfer's temp file.
	 *
	 * @return 0, or ERROR_IO
	 */
	public int WriteFile(String path, int piece, String transferId, String base64) {
		File t = temp(path, transferId);
		if (piece == 0) {
			t.delete();
		}
		try (OutputStream o = new FileOutputStream(t, true)) {
			o.write(Base64.getMimeDecoder().decode(base64));
			return 0;
		} catch (IOException | IllegalArgumentException e) {
			logger.error("Unable to write piece " + piece + " of " + path, e);
			return ERROR_IO;
		}
	}

	/**
	 * Moves the received file into place.
	 *
	 * @return 0, or ERROR_IO
	 */
	public int FinalizeFile(String path, String transferId) {
		try {
			Files.move(temp(path, transferId).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return 0;
		} catch (IOException e) {
			logger.error("Unable to finalize " + path, e);
			return ERROR_IO;
		}
	}

	/**
	 * Ends the use of a local file.
	 *
	 * @param delete true to delete the file
	 * @param deleteTemp true to delete a temp file left by a received transfer
	 */
	public void DoneWithFile(String path, boolean delete, boolean deleteTemp, String transferId) {
		if (delete) {
			new File(path).delete();
		}
		if (deleteTemp) {
			temp(path, transferId).delete();
		}
	}
}
