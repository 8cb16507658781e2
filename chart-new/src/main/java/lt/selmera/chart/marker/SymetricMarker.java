package lt.selmera.chart.marker;

/**
 * A marker that looks the same turned either way, so it needs no orientation.
 */
public interface SymetricMarker {
}
