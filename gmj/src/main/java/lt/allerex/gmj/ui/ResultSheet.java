/*
 * A Swing panel that shows the iteration, the best value and the coordinates from the repository
 * it observes. Callbacks arrive on the minimizer thread, so each one hands its UI work to the
 * event thread with invokeLater. The labels are built by setup, which logStarted queues. Later
 * update runnables must run after it, and the event queue keeps that order.
 */
package lt.allerex.gmj.ui;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultObserver;
import lt.allerex.gmj.ResultRepository;
import lt.allerex.gmj.propertySheet.ComponentPresenter;
import lt.allerex.gmj.propertySheet.Header;
import lt.allerex.gmj.propertySheet.PropertySheet;
import lt.allerex.gmj.propertySheet.SimpleProperty;

public class ResultSheet extends PropertySheet implements ResultObserver {
	private static final long serialVersionUID = 1L;

	public void logStarted(ResultRepository repository) {
		set = repository;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setup();
			}
		});
	}

	public void logDisposed(ResultRepository repository) {
		// The removal is safe inside the firing loop because that loop walks backwards.
		repository.removeObserver(this);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				removeAll();
			}
		});
	}

	public void newResult(ResultRepository repository) {
		// The result is read now and captured, so the label shows this result even if more are
		// logged before the runnable runs.
		final Result r = repository.lastResult();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				iteration.setText(String.valueOf(r.iteration));
			}
		});
	}

	private String format(double d) {
		// Rounds to three decimals, then cuts to seven characters unless in exponent form. For example,
		// 12345.6789 becomes "12345.679", then "12345.6".
		String s = String.valueOf((double) Math.round(d * 1000D) / 1000D);
		return s.length() > 7 && s.indexOf('E') < 0 ? s.substring(0, 7) : s;
	}

	public void newProgressResult(ResultRepository repository) {
		final Result r = repository.lastResult();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				value.setText(format(r.value));
				// The point must have no more coordinates than the domain has dimension names, or
				// the label array index fails.
				for (int i = 0; i < r.point.x.length; i++)
					dimensions[i].setText(format(r.point.x[i]));
			}
		});
	}

	/**
	 * Nothing changes here, so the sheet keeps the last progress values, since setResult fires no
	 * progress event.
	 */
	public void finalResult(ResultRepository repository) {
	}

	protected void setup() {
		removeAll();
		add( new Header("Property", "Value"));
		iteration = new JLabel("", JLabel.CENTER);
		add( new SimpleProperty("Iteration", new ComponentPresenter(iteration)));
		value = new JLabel("", JLabel.CENTER);
		add( new SimpleProperty("F(x)", new ComponentPresenter(value)));
		// One row is built per dimension name of the task's domain, and dimensions is sized to
		// match.
		String s[] = set.task().domain().dimensions();
		dimensions = new JLabel[s.length];
		for (int i = 0; i < s.length; i++) {
			dimensions[i] = new JLabel("", JLabel.CENTER);
			add(new SimpleProperty(s[i], new ComponentPresenter(dimensions[i])));
		}

		complete();
	}

	protected ResultRepository set = null;
	protected JLabel iteration;
	protected JLabel value;
	protected JLabel dimensions[];
}
