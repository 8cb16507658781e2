package com.rennovio.framework.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the results of Cachable commands, by command class and cache key.
 */
public class CommandCache {

	private final Map<String, Object> results = new ConcurrentHashMap<String, Object>();

	private static String key(Cachable command) {
		return command.getClass().getName() + '|' + command.getCacheKey();
	}

	public void setCacheResults(Cachable command) {
		Object r = command.getCacheResults();
		if (r != null) {
			results.put(key(command), r);
		}
	}

	/**
	 * Hands the kept results to the command.
	 *
	 * @return true when there were results
	 */
	public boolean getCacheResults(Cachable command) {
		Object r = results.get(key(command));
		if (r == null) {
			return false;
		}
		command.setCacheResults(r);
		return true;
	}

	public void clear() {
		results.clear();
	}
}
