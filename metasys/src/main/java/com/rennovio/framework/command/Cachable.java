package com.rennovio.framework.command;

/**
 * A command whose results the CommandCache may keep and hand to a later command with the same key.
 */
public interface Cachable extends Command {

	/**
	 * @return the key under which the results are kept (for example the request parameters)
	 */
	String getCacheKey();

	Object getCacheResults();

	void setCacheResults(Object results);
}
