/*
 * Records every result a running method logs, the running min and max, and a progress log of each
 * new best value, then tells observers. It is also the pause point: log sees a blocking monitor,
 * wakes its owner, and waits on this object until resume calls notify.
 */
package lt.allerex.gmj.ui;

import java.util.Vector;

import lt.allerex.gmj.Method;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultLogger;
import lt.allerex.gmj.Task;

public class ResultSet extends ResultNotifyer implements ResultLogger {
	public void startLog() {
		lastResult = new Result();
		log.removeAllElements();
		progressLog.removeAllElements();
		// Starting at MAX_VALUE makes the first logged value below it the first progress entry.
		progress = Double.MAX_VALUE;
		minValue = Double.MAX_VALUE;
		maxValue = Double.NEGATIVE_INFINITY;
		fireLogStarted();
	}

	public void dispose() {
		fireLogDisposed();
	}

	public void setResult(Result result) {
		lastResult = result;
		// The final result is always added to the progress log, stamped with the method's
		// iteration count, even when it is not an improvement.
		progressLog.addElement(new Result(method.iterations(), result.point, result.value));
		fireFinalResult();
	}

	public void blockOn(Object blockingMonitor) {
		this.blockingMonitor = blockingMonitor;
	}

	public synchronized void resume() {
		blockingMonitor = null;
		notify();
	}

	public synchronized void log(Result result) {
		lastResult = result;
		log.addElement(result);
		if (result.value < minValue) {
			minValue = result.value;
		}
		if (result.value > maxValue) {
			maxValue = result.value;
		}
		// The test is strict, so ties are skipped; e.g. values 5, 3, 3, 2 give progress entries 5,
		// 3, 2.
		if (result.value < progress) {
			progress = result.value;
			progressLog.addElement(result);
			fireNewProgressResult();
		}
		fireNewResult();
		Thread.yield();
		// The volatile field is read once, so a concurrent resume that clears it cannot turn it
		// null between the check and the lock.
		Object monitor = blockingMonitor;
		if (monitor != null) {
			synchronized (monitor) {
				monitor.notify();
			}
			// interrupted clears the flag; stopMinimizer sets it before this point, so a stop
			// aborts instead of waiting.
			if (Thread.interrupted()) {
				throw new ResultLogger.AbortedError();
			}
			try {
				// wait releases this lock so resume can enter and notify; an interrupt during the
				// wait also aborts.
				wait();
			} catch (InterruptedException interruptedexception) {
				throw new ResultLogger.AbortedError();
			}
		}
	}

	public synchronized Result logAt(int i) {
		return log.elementAt(i);
	}

	public Result lastResult() {
		return lastResult;
	}

	public synchronized int resultCount() {
		return log.size();
	}

	public synchronized Result resultAt(int i) {
		return log.elementAt(i);
	}

	public synchronized int progressResultCount() {
		return progressLog.size();
	}

	public synchronized Result progressResultAt(int i) {
		return progressLog.elementAt(i);
	}

	public Task task() {
		return task;
	}

	public Method method() {
		return method;
	}

	public double minValue() {
		return minValue;
	}

	public double maxValue() {
		return maxValue;
	}

	public ResultSet(Method method, Task task) {
		this.method = method;
		this.task = task;
		startLog();
	}

	protected Method method;
	protected Task task;
	protected Result lastResult;
	protected Vector<Result> log = new Vector<Result>(1000, 1000);
	protected Vector<Result> progressLog = new Vector<Result>(1000, 1000);
	protected double progress;
	protected double minValue;
	protected double maxValue;
	volatile Object blockingMonitor = null;

}
