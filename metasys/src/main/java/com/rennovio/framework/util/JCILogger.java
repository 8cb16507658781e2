package com.rennovio.framework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends records to a log file, rolling it over to .1, .2 ... when it grows past its limit.
 */
public class JCILogger {

	/**
	 * @param timestamp true to write the time before the record
	 * @param maxSize the size in bytes after which the file is rolled over
	 * @param backups how many rolled-over files are kept
	 */
	public synchronized void log(String fileName, byte[] data, boolean timestamp, int maxSize, int backups) {
		if (fileName == null) {
			return;
		}
		File f = new File(fileName);
		if (maxSize > 0 && f.length() + data.length > maxSize) {
			roll(f, backups);
		}
		try (OutputStream o = new FileOutputStream(f, true)) {
			if (timestamp) {
				o.write((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ").format(new Date())).getBytes(StandardCharsets.UTF_8));
			}
			o.write(data);
			o.write('\n');
		} catch (IOException e) {
			// logging must not fail the caller
		}
	}

	public void log(String fileName, String data, boolean timestamp, int maxSize, int backups) {
		log(fileName, data.getBytes(StandardCharsets.UTF_8), timestamp, maxSize, backups);
	}

	private static void roll(File f, int backups) {
		if (backups <= 0) {
			f.delete();
			return;
		}
		new File(f.getPath() + "." + backups).delete();
		for (int i = backups - 1; i >= 1; i--) {
			File from = new File(f.getPath() + "." + i);
			if (from.exists()) {
				from.renameTo(new File(f.getPath() + "." + (i + 1)));
			}
		}
		f.renameTo(new File(f.getPath() + ".1"));
	}
}
