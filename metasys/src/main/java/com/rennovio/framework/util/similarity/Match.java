package com.rennovio.framework.util.similarity;

/**
 * The best candidate a fuzzy search found for a text, with its similarity (0..1).
 */
public class Match {

	/** The candidate that matched. */
	public final Object candidate;
	/** The text it matched. */
	public final String text;
	/** The similarity, 1 for equal texts. */
	public final double score;

	public Match(Object candidate, String text, double score) {
		this.candidate = candidate;
		this.text = text;
		this.score = score;
	}
}
