/*
 * Callbacks a repository makes to its observers as a run starts, adds results, ends and is
 * disposed.
 */
package lt.allerex.gmj;

public interface ResultObserver {
	void newResult(ResultRepository repository);

	void newProgressResult(ResultRepository repository);

	void finalResult(ResultRepository repository);

	void logStarted(ResultRepository repository);

	void logDisposed(ResultRepository repository);
}
