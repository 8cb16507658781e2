package lt.selmera.chart.awt;

import java.awt.GraphicsEnvironment;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.manipulation.Filter;
import org.junit.runner.manipulation.Filterable;
import org.junit.runner.manipulation.NoTestsRemainException;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a window test in Robolectric's sandbox on the display: Robolectric sets AWT headless when
 * it loads, so AWT is asked about the display first and keeps that answer.
 */
public class DisplayRunner extends Runner implements Filterable {
	static {
		GraphicsEnvironment.isHeadless();
	}

	private final RobolectricTestRunner runner;

	public DisplayRunner(Class<?> testClass) throws Exception {
		runner = new RobolectricTestRunner(testClass);
	}

	@Override
	public Description getDescription() {
		return runner.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		runner.run(notifier);
	}

	@Override
	public void filter(Filter filter) throws NoTestsRemainException {
		runner.filter(filter);
	}
}
