package lt.selmera.chart.chart3D;

import lt.selmera.chart.chart2D.Projector2D;
import lt.selmera.chart.chart3D.engine.Abstract3DObject;
import lt.selmera.chart.chart3D.engine.Environment3D;

/**
 * A series of 3D solids (bars, cylinders, pyramids): it makes the solid that draws one value,
 * for a pseudo-3D (2D projector) or a real 3D chart.
 */
public interface Abstract3DSeries {

    Abstract3DObject get3DObject(Projector2D projector, int orientation);

    Abstract3DObject get3DObject(Environment3D environment);
}
