/*
 * Base window for result views. prepare stores the repository in results, which subclasses read
 * and then register on as observers; the repository then calls the three abstract result
 * callbacks, and either a window close or a disposed log tears the frame down.
 */
package lt.allerex.gmj.analysis;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import lt.allerex.gmj.ResultObserver;
import lt.allerex.gmj.ResultRepository;

public abstract class ResultFrame extends JFrame implements ResultAnalyzer,
		ResultObserver {

	protected ResultRepository results = null;

	/**
	 * Subclasses call this before anything else, since their setupChart reads results.
	 */
	public void prepare(ResultRepository x) {
		results = x;
	}

	public synchronized void logStarted(ResultRepository x) {
		repaint();
	}

	public void logDisposed(ResultRepository x) {
		dispose();
	}

	public abstract void newResult(ResultRepository x);

	public abstract void newProgressResult(ResultRepository x);

	public abstract void finalResult(ResultRepository x);

	public ResultFrame(String name) {
		super(name);
		// Closing goes through CloseListener so the frame is removed from the repository's
		// observers before it is disposed.
		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseListener(this));
		setFont(new Font("dialog", Font.PLAIN, 10));
		setSize(400, 300);
	}

	private static class CloseListener extends WindowAdapter {
		final ResultFrame frame;

		public CloseListener(ResultFrame x) {
			frame = x;
		}

		/**
		 * Removes this frame as an observer first, so it gets no further result callbacks once
		 * disposed.
		 */
		public void windowClosing(WindowEvent e) {
			frame.results.removeObserver(frame);
			frame.dispose();
		}
	}
}
