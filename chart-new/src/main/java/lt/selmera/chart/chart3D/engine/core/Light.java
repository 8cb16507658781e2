/*
 * Holds a unit light direction copied from the argument, so the caller's vector is not normalized,
 * and a packed diffuse color that is 0 if omitted.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

final class Light
{
  public Vector3d v;
  public int diffuse;

  public Light(Vector3d v)
  {
    this.v = v.getCopy();
    this.v.normalize();
  }

  public Light(Vector3d v, int diffuse)
  {
    this.v = v.getCopy();
    this.v.normalize();
    this.diffuse = diffuse;
  }
}
