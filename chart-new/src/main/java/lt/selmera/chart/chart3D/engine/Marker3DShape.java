/*
 * Declares an empty abstract Shape3D subtype fixed to Projector3D, adding no members.
 */
package lt.selmera.chart.chart3D.engine;

public abstract class Marker3DShape extends Shape3D<Projector3D> {

}
