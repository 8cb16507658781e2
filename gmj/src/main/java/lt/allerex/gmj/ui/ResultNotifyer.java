/*
 * Keeps a list of observers and sends them the lifecycle and result events of a result repository.
 * Subclasses supply the data accessors that observers read back. Registration and every fire
 * method lock this object, so the list cannot change under a dispatch run by another thread.
 */
package lt.allerex.gmj.ui;

import java.util.Vector;

import lt.allerex.gmj.Method;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultObserver;
import lt.allerex.gmj.ResultRepository;
import lt.allerex.gmj.Task;

public abstract class ResultNotifyer implements ResultRepository {

	public synchronized void addObserver(ResultObserver observer) {
		observers.addElement(observer);
	}

	public synchronized void removeObserver(ResultObserver observer) {
		observers.removeElement(observer);
	}

	protected synchronized void fireNewResult() {
		// Walks from last to first, so an observer that removes itself inside its callback, as
		// ResultSheet.logDisposed does, shifts only entries that were already visited.
		for (int i = observers.size() - 1; i >= 0; i--)
			observers.elementAt(i).newResult(this);
	}

	protected synchronized void fireNewProgressResult() {
		for (int i = observers.size() - 1; i >= 0; i--)
			observers.elementAt(i).newProgressResult(this);
	}

	protected synchronized void fireFinalResult() {
		for (int i = observers.size() - 1; i >= 0; i--)
			observers.elementAt(i).finalResult(this);
	}

	protected synchronized void fireLogStarted() {
		for (int i = observers.size() - 1; i >= 0; i--)
			observers.elementAt(i).logStarted(this);
	}

	protected synchronized void fireLogDisposed() {
		for (int i = observers.size() - 1; i >= 0; i--)
			observers.elementAt(i).logDisposed(this);
	}

	public abstract int resultCount();
	public abstract Result resultAt(int i);
	public abstract int progressResultCount();
	public abstract Result progressResultAt(int i);
	public abstract Result lastResult();
	public abstract Task task();
	public abstract Method method();
	public abstract double minValue();
	public abstract double maxValue();
	/**
	 * Vector lets the same thread that holds this lock add or remove during a callback without a
	 * concurrent modification failure.
	 */
	private Vector<ResultObserver> observers = new Vector<ResultObserver>();

}
