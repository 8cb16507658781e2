/*
 * Builds a 256 by 256 table of packed colors, stored row by row at index (x+128)+(y+128)*256 for x
 * and y from -128 to 127. diffuse stays all zero until prepare fills it from an ambient base plus
 * each light's contribution.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

final class Lightmap
{
  private static final int LIGHTMAP_DIMENTION = 256;
  private static final int LIGHTMAP_DIMENTION_D2 = LIGHTMAP_DIMENTION / 2;
  private static final float LIGHTMAP_DIMENTION_D2_INV = 1.0F / (float) LIGHTMAP_DIMENTION_D2;
  private static final int DEFAULT_AMBIENT = 0x999999;

  int[] diffuse;

  public Lightmap()
  {
    diffuse = new int[LIGHTMAP_DIMENTION * LIGHTMAP_DIMENTION];
    buildSphereMap();
  }

  /**
   * Height per texel is max(1 - sqrt(x²+y²), 0), with x and y scaled by 1/128 into [-1,1). The
   * center texel gets 1, x=64,y=0 gets 0.5, and texels at distance 1 or more get 0.
   */
  private static float[] buildSphereMap()
  {
    float[] sphere = new float[LIGHTMAP_DIMENTION * LIGHTMAP_DIMENTION];

    for (int y = -LIGHTMAP_DIMENTION_D2; y < LIGHTMAP_DIMENTION_D2; y++)
    {
      float yPos = y * LIGHTMAP_DIMENTION_D2_INV;
      yPos *= yPos;
      for (int x = -LIGHTMAP_DIMENTION_D2; x < LIGHTMAP_DIMENTION_D2; x++)
      {
        float xPos = x * LIGHTMAP_DIMENTION_D2_INV;
        sphere[x + LIGHTMAP_DIMENTION_D2 + (y + LIGHTMAP_DIMENTION_D2) * LIGHTMAP_DIMENTION] = Math.max((float)(1.0 - Math.sqrt(xPos * xPos + yPos)), 0);
      }
    }

    return sphere;
  }

  public void prepare(Light l)
  {
    prepare(new Light[] { l });
  }

  public void prepare(Light[] lights)
  {
    int cr = PackedColor.getRed(DEFAULT_AMBIENT);
    int cg = PackedColor.getGreen(DEFAULT_AMBIENT);
    int cb = PackedColor.getBlue(DEFAULT_AMBIENT);

    float[] sphere = buildSphereMap();

    for (int y = -LIGHTMAP_DIMENTION_D2; y < LIGHTMAP_DIMENTION_D2; y++)
    {
      float yPos = y * LIGHTMAP_DIMENTION_D2_INV;
      for (int x = -LIGHTMAP_DIMENTION_D2; x < LIGHTMAP_DIMENTION_D2; x++)
      {
        int index = x + LIGHTMAP_DIMENTION_D2 + (y + LIGHTMAP_DIMENTION_D2) * LIGHTMAP_DIMENTION;
        float xPos = x * LIGHTMAP_DIMENTION_D2_INV;
        float zPos = sphere[index];

        int r = cr;
        int g = cg;
        int b = cb;
        Vector3d spherePoint = new Vector3d(xPos, yPos, zPos).normalize();

        int lr, lg, lb;
        for (Light light : lights)
        {
          // Light falling on this point is the dot product of the unit light direction and the
          // normalized (x, y, height) vector, clamped to [0,1] so that points facing away add
          // nothing.
          double factor = Vector3d.dot(light.v, spherePoint);
          factor = Math.min(Math.max(factor, 0.0), 1.0);

          lr = PackedColor.getRed(light.diffuse);
          lg = PackedColor.getGreen(light.diffuse);
          lb = PackedColor.getBlue(light.diffuse);

          // Each light adds its own diffuse channel, scaled by the factor, onto the ambient
          // channel before getCropColor packs the sum.
          r += (int) (lr * factor);
          g += (int) (lg * factor);
          b += (int) (lb * factor);
        }

        diffuse[index] = PackedColor.getCropColor(r, g, b);
      }
    }
  }
}
