/*
 * Adds no members to Container; it only places JPanel under Container in the type hierarchy.
 */
package lt.selmera.chart.android.stubs.javax.swing;

import lt.selmera.chart.android.stubs.java.awt.Container;

public abstract class JComponent extends Container {
	
}
