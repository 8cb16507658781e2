package lt.selmera.chart.chart3D;

/**
 * A 3D chart of bars. Its view stays as laid out: ChartZoomer neither zooms nor pans it.
 */
public class BarChart3D extends Chart3D {

    public BarChart3D() {
        super();
    }
}
