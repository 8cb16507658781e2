/*
 * Runs the Minimizer thread on a MonteCarlo search of the Sin task and checks the results it logs,
 * as well as suspending, resuming and stopping it, and how ResultSheet shows a value. The nested
 * Director only records whether minimizationComplete was called.
 */
package lt.allerex.gmj.ui;

import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

import lt.allerex.gmj.Point;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.methods.MonteCarlo;
import lt.allerex.gmj.tasks.Sin;

public class MinimizerTest {
	static class Director implements MinimizerDirector {
		/**
		 * Volatile, because the minimizer thread sets it and the test thread reads it.
		 */
		volatile boolean complete;

		public void minimizerStateChanged() {
		}

		public void minimizationComplete() {
			complete = true;
		}
	}

	@Test
	public void runMinimisesSinToItsMinimum() throws Exception {
		MonteCarlo method = new MonteCarlo();
		method.maxIterations = 20000;
		ResultSet set = new ResultSet(method, new Sin());
		Director director = new Director();
		Minimizer minimizer = new Minimizer(director, set);
		minimizer.startMinimizer();
		minimizer.join(120000); // each result yields the processor: a busy machine slows the run down

		assertTrue(director.complete);
		assertEquals(20000, set.resultCount());
		// cos(x0^2 + x1^2) is -1 on the circle x0^2 + x1^2 = pi
		assertTrue(set.minValue() > -1.0 - 1e-12 && set.minValue() < -0.999);
		// The loop stops before the last entry, which repeats the minimum and so need not be lower
		// than the entry before it.
		for (int i = 1; i < set.progressResultCount() - 1; i++)
			assertTrue(set.progressResultAt(i).value < set.progressResultAt(i - 1).value);
		// the final result closes the progress log, tagged with the method's iteration count
		assertEquals(20000, set.progressResultAt(set.progressResultCount() - 1).iteration);
		assertEquals(set.minValue(), set.progressResultAt(set.progressResultCount() - 1).value, 0);
	}

	@Test
	public void resultSheetShowsALargeValueWhole() throws Exception {
		ResultSet set = new ResultSet(new MonteCarlo(), new Sin());
		ResultSheet sheet = new ResultSheet();
		sheet.logStarted(set);
		set.log(new Result(1, new Point(new double[] { 0.5, 0 }), 12345678.9));
		sheet.newProgressResult(set);
		// Waiting for an empty task on the event thread lets the sheet's queued updates run before
		// the labels are read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// Double.toString gives 12345678.9 as 1.23456789E7.
		assertEquals("1.23456789E7", sheet.value.getText());
		assertEquals("0.5", sheet.dimensions[0].getText());
	}

	@Test
	public void runIsSuspendedResumedAndStopped() throws Exception {
		MonteCarlo method = new MonteCarlo();
		method.maxIterations = 50000000;
		ResultSet set = new ResultSet(method, new Sin());
		Director director = new Director();
		Minimizer minimizer = new Minimizer(director, set);
		minimizer.startMinimizer();
		Thread.sleep(100);

		minimizer.suspendMinimizer();
		// held once it waits in the log for the resume
		for (int i = 0; i < 100 && minimizer.getState() != Thread.State.WAITING; i++)
			Thread.sleep(100);
		// The loop above waits up to 100 times 100 ms for the WAITING state; an unchanged count
		// over the next 200 ms then shows the run is held.
		int suspendedAt = set.resultCount();
		Thread.sleep(200);
		assertEquals(suspendedAt, set.resultCount());
		assertTrue(minimizer.isSuspended());

		minimizer.resumeMinimizer();
		for (int i = 0; i < 100 && set.resultCount() == suspendedAt; i++)
			Thread.sleep(100);
		assertTrue(set.resultCount() > suspendedAt);

		minimizer.stopMinimizer();
		minimizer.join(5000);
		assertFalse(minimizer.isAlive());
		assertTrue(director.complete);
		// Stopping ends the run early, so fewer than the 50000000 iterations were done.
		assertTrue(method.iterations() < method.maxIterations);
		// an aborted run gives no final result
		assertEquals(method.iterations(), set.lastResult().iteration);
	}
}
