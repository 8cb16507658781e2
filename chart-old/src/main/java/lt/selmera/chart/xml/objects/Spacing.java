/*
 * Stores two spacing values, with seriesspacing defaulting to 0.2 and barspacing to 0.3; the
 * setters keep whatever value they receive, with no range check.
 */
package lt.selmera.chart.xml.objects;

public class Spacing {
    private double seriesspacing = 0.2D;
    private double barspacing = 0.3D;

    public void setSeriesspacing(double seriesspacing) {
        this.seriesspacing = seriesspacing;
    }

    public double getSeriesspacing() {
        return this.seriesspacing;
    }

    public void setBarspacing(double barspacing) {
        this.barspacing = barspacing;
    }

    public double getBarspacing() {
        return this.barspacing;
    }
}
