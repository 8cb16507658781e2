/*
 * throwException always throws a bare RuntimeException, while printStackTrace prints a stack trace
 * only once SUPRESS_NON_FATAL is false, which it starts out not being.
 */
package lt.selmera.chart.android.stubs.utils;

public class NotImplemented {
	
	private static boolean SUPRESS_NON_FATAL = true;

	public static void throwException() {
		throw new RuntimeException();
	}
	
	public static void printStackTrace() {
		if(!SUPRESS_NON_FATAL) {
			new Exception().printStackTrace();
		}
	}

}
