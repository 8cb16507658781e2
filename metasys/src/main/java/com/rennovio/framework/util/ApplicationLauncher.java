package com.rennovio.framework.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts another program from a command line.
 */
public final class ApplicationLauncher {

	private ApplicationLauncher() {
	}

	/**
	 * Starts the command line (words split at blanks, double quotes keep blanks) and returns
	 * without waiting.
	 */
	public static Process launchApplicationAlternative(String commandLine) throws IOException {
		List<String> words = new ArrayList<String>();
		StringBuilder w = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (char c : commandLine.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (any) {
					words.add(w.toString());
					w.setLength(0);
					any = false;
				}
			} else {
				w.append(c);
				any = true;
			}
		}
		if (any) {
			words.add(w.toString());
		}
		return new ProcessBuilder(words).inheritIO().start();
	}
}
