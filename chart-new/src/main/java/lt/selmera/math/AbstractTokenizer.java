/*
 * Base for formula tokenizers; subclasses set the shared token while stepping through input, and
 * the bracket checks test it.
 */
package lt.selmera.math;

public abstract class AbstractTokenizer {

	protected String token = null;

	public boolean isLeftBracket() {
		return FormulaUtil.isLeftBracket(token);
	}

	public boolean isRightBracket() {
		return FormulaUtil.isRightBracket(token);
	}

	public abstract boolean hasMoreTokens();

	public abstract String nextToken();

	public abstract String getPreviousToken();

	public abstract int getPosition();

}
