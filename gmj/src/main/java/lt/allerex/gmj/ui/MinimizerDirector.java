package lt.allerex.gmj.ui;

/**
 * The window that drives a Minimizer: told when the run changes state and when it ends.
 */
public interface MinimizerDirector {
	void minimizerStateChanged();

	void minimizationComplete();
}
