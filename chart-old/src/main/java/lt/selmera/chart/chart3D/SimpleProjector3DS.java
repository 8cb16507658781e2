package lt.selmera.chart.chart3D;

/**
 * The projector of a stereoscopic chart: the view turns by a small tilt angle (one way for
 * each eye) on top of its rotation angle.
 */
public class SimpleProjector3DS extends SimpleProjector3D {

    private double tilt;

    public void setTiltAngle(double tilt) {
        this.tilt = tilt;
    }

    public double getTiltAngle() {
        return tilt;
    }

    public void prepare() {
        double base = rotation;
        rotation = base + tilt;
        super.prepare();
        rotation = base;
    }
}
