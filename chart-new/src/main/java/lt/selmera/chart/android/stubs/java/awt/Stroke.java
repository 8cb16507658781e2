/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package lt.selmera.chart.android.stubs.java.awt;

public interface Stroke {
}
