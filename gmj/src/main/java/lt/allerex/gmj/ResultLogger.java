package lt.allerex.gmj;

/**
 * Receives each result a method makes.
 */
public interface ResultLogger {
	void log(Result result);

	/**
	 * Thrown from log to end a run that was stopped.
	 */
	public static class AbortedError extends Error {
		private static final long serialVersionUID = 1L;

		public AbortedError() {
			super("Minimization aborted");
		}
	}
}
