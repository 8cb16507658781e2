/*
 * Compile-time constants for edition flags and release and build numbers.
 */
package lt.selmera.chart;

interface VersionInfo {
	final static boolean trialVersion = false;
	final static boolean academicVersion = false;
	final static String versionNumber = "1.5.0";
	final static String buildNumber = "154";
}
