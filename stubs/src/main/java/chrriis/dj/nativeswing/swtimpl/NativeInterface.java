/*
 * Stand-in for the native-interface switch of an embedded-browser toolkit (not on a package
 * registry). The client opens it at start and asks whether it is open before a graceful exit;
 * this stand-in keeps that state. It embeds no native browser.
 */
package chrriis.dj.nativeswing.swtimpl;

/**
 * Whether the native interface has been opened (and not closed since).
 */
public final class NativeInterface {

	private static volatile boolean open;

	private NativeInterface() {
	}

	public static void open() {
		open = true;
	}

	public static void close() {
		open = false;
	}

	public static boolean isOpen() {
		return open;
	}
}
