/*
 * An empty package-private class with no members or behaviour.
 */
package lt.selmera.chart.util;

class ImageTextPainter$1 { }
