/*
 * Adapts a Runnable to PrivilegedAction, running it and always returning null.
 */
package lt.selmera.chart.plugins.toolbar;

import java.security.PrivilegedAction;

final class PrivilegedRunnableAction implements PrivilegedAction<Object> {

	PrivilegedRunnableAction(Runnable runnableToRun) {

		this.doRun = runnableToRun;

	}

	final Runnable doRun;

	public Object run() {

		doRun.run();
		return null;

	}

}
