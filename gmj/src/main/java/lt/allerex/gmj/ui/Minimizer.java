/*
 * Runs a minimization method on its own thread and sends each result to a ResultSet. It pauses or
 * stops the method by giving that set a monitor, so the method's next log call waits or aborts.
 * The director hears of state changes and of completion.
 */
package lt.allerex.gmj.ui;

import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultLogger;
import lt.selmera.debug.ErrorLog;

public class Minimizer extends Thread {
	protected ResultSet set;
	protected MinimizerDirector director;
	protected boolean suspended;

	public Minimizer(MinimizerDirector director, ResultSet set) {
		this.director = director;
		this.set = set;
		setPriority(4);
		set.startLog();
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void resumeMinimizer() {
		suspended = false;
		set.resume();
		director.minimizerStateChanged();
	}

	public void run() {
		try {
			// The set is passed in as the logger, so every result the method produces passes
			// through set.log.
			Result result = set.method.run(set, set.task);
			set.setResult(result);
		} catch (ResultLogger.AbortedError aborted) {/* ignore */
		} catch (Exception exception) {
			ErrorLog.defaultLog().log("Method execution failed", exception);
		}
		// Reached after success, abort or failure alike, so the director always learns that the
		// run ended.
		director.minimizationComplete();
	}

	public void startMinimizer() {
		suspended = false;
		set.resume();
		start();
		director.minimizerStateChanged();
	}

	public synchronized void stopMinimizer() {
		if (isAlive()) {
			suspended = false;
			// The monitor makes the next log call check the interrupt flag set just after, and
			// that check throws AbortedError.
			set.blockOn(this);
			interrupt();
		}
	}

	public void suspendMinimizer() {
		suspended = true;
		// The next log call then waits on the set until resumeMinimizer calls set.resume.
		set.blockOn(this);
		director.minimizerStateChanged();
	}
}
