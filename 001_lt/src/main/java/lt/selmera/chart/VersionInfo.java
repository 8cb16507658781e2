package lt.selmera.chart;

/**
 * Flags describing the edition of the library.
 */
interface VersionInfo {
  /**
   * These are compile-time constants. Stylesheet's static initializer branches on academicVersion.
   */
  boolean trialVersion = false;
  boolean academicVersion = false;
}
