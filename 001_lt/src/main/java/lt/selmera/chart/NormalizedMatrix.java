/*
 * Holds a grid of z values over resolutionX by resolutionY points, with x and y coordinates spread
 * evenly over 0..1 by index. Callers fill z directly and can then apply in-place transforms. These
 * are a logarithm with an offset, a 3x3 or 5x5 weighted smoothing, and a linear rescale of z. The
 * rescale uses either given bounds or the finite minimum and maximum found in the grid.
 */
package lt.selmera.chart;

import lt.selmera.chart.chart3D.engine.Point3D;

public class NormalizedMatrix extends Matrix
{

    /**
     * Indexed as z[x][y], with x below resolutionX and y below resolutionY. The field is public,
     * so callers write values straight into it.
     */
    public double[][] z;

    public NormalizedMatrix(int resX, int resY)
    {

        super(resX, resY);
        z = new double[resX][resY];
    }

    public double getZValueAt(int xIndex, int yIndex)
    {

        return z[xIndex][yIndex];
    }

    public double getXValueAt(int xIndex, int yIndex)
    {

        // With resolutionX 5, index 2 maps to 2 / 4 = 0.5; the first index maps to 0 and the last
        // to 1. The y index plays no part.
        return xIndex / (double)(resolutionX - 1);
    }

    public double getYValueAt(int xIndex, int yIndex)
    {

        return yIndex / (double)(resolutionY - 1);
    }

    public Point3D getValueAt(int xIndex, int yIndex)
    {

        return new Point3D(xIndex / (double)(resolutionX - 1),
                yIndex / (double)(resolutionY - 1), z[xIndex][yIndex]);
    }

    /**
     * Normalizes the matrix to a range from 0..1.
     */
    public void normalize(double z0, double z1)
    {
        // Maps z0 to 0 and z1 to 1. With z0 = 2 and z1 = 10, a value of 6 becomes (6 - 2) / 8 =
        // 0.5, and values outside the bounds land outside 0..1.
        double w = z1 - z0;

        for (int y = 0; y < resolutionY; ++y) {
            for (int x = 0; x < resolutionX; ++x) {
                z[x][y] = (z[x][y] - z0) / w;

            }

        }

    }

    public void normalize()
    {
        // compute min/max value
        double maxZValue = -Double.MAX_VALUE;
        double minZValue = Double.MAX_VALUE;

        for (int y = 0; y < resolutionY; ++y) {
            for (int x = 0; x < resolutionX; ++x) {

                // Infinite values are kept out of the bounds, so a -Infinity produced by logBase
                // does not become the minimum; such values stay infinite after rescaling.
                if (z[x][y] > maxZValue &&
                        (z[x][y] != Double.POSITIVE_INFINITY))
                {
                    maxZValue = z[x][y];
                }
                if (z[x][y] < minZValue &&
                        (z[x][y] != Double.NEGATIVE_INFINITY))
                {
                    minZValue = z[x][y];
                }

            }

        }

        // perform the normalization
        normalize(minZValue, maxZValue);
    }

    /**
     * Replaces every value v by the natural logarithm of (v + base).
     */
    public void logBase(double base)
    {
        for (int y = 0; y < resolutionY; ++y) {
            for (int x = 0; x < resolutionX; ++x) {
                // Math.log returns -Infinity when v + base is 0 and NaN when it is negative.
                z[x][y] = Math.log(z[x][y] + base);

            }

        }

    }

    /**
     * Softens the data with the 3x3 filter.
     */
    public void soften3x3()
    {
        // Copies z into a grid one cell wider on each side and fills the border with the nearest
        // edge value. This lets the filter read every neighbour of an edge point without bounds
        // checks.
        double[][] tmp = new double[resolutionX + 2][resolutionY + 2];

        for (int x = 0; x < resolutionX; ++x) {

            System.arraycopy(z[x], 0, tmp[x + 1], 1, resolutionY);
            tmp[x + 1][0] = tmp[x + 1][1];
            tmp[x + 1][resolutionY + 1] = tmp[x + 1][resolutionY];

        }

        // Rows are copied after the column padding, so the corners also receive the nearest edge
        // value.
        System.arraycopy(tmp[1], 0, tmp[0], 0, resolutionY + 2);
        System.arraycopy(tmp[resolutionX], 0, tmp[resolutionX + 1], 0, resolutionY + 2);

        for (int y = 0; y < resolutionY; ++y) {
            for (int x = 0; x < resolutionX; ++x) {
                // The weights 1 2 1 / 2 3 2 / 1 2 1 sum to 15, so a constant grid stays unchanged.
                // tmp holds the original values, so each result is built from unsmoothed
                // neighbours.
                z[x][y] =
                        (tmp[x]    [y]  * 1.0 + tmp[x+1][y]  * 2.0 + tmp[x+2][y]  * 1.0 +
                        tmp[x]    [y+1] * 2.0 + tmp[x+1][y+1] * 3.0 + tmp[x+2][y+1] * 2.0 +
                        tmp[x]    [y+2] * 1.0 + tmp[x+1][y+2] * 2.0 + tmp[x+2][y+2] * 1.0)
                                / 15.0;

            }

        }

    }

    /**
     * Softens the data with the 5x5 filter.
     */
    public void soften5x5()
    {
        double[][] tmp = new double[resolutionX + 4][resolutionY + 4];

        for (int x = 0; x < resolutionX; ++x) {

            System.arraycopy(z[x], 0, tmp[x + 2], 2, resolutionY);
            // Two padding cells on each side repeat the first and the last value of the column.
            tmp[x + 2][0] = tmp[x + 2][1] = tmp[x + 2][2];
            tmp[x + 2][resolutionY + 3] = tmp[x + 2][resolutionY + 2] = tmp[x + 2][resolutionY + 1];

        }

        // Rows 0 and 1 repeat the first data row and the last two rows repeat the final data row,
        // which pads the corners as well.
        System.arraycopy(tmp[2], 0, tmp[0], 0, resolutionY + 4);
        System.arraycopy(tmp[2], 0, tmp[1], 0, resolutionY + 4);
        System.arraycopy(tmp[resolutionX + 1], 0, tmp[resolutionX + 2], 0, resolutionY + 4);
        System.arraycopy(tmp[resolutionX + 2], 0, tmp[resolutionX + 3], 0, resolutionY + 4);

        for (int y = 0; y < resolutionY; ++y) {
            for (int x = 0; x < resolutionX; ++x) {
                // The weight rows sum to 4, 9, 14, 9 and 4, giving 40 in total to match the
                // divisor. The centre weight is 4 and the corner weights are 0.
                z[x][y] =
                        (tmp[x][y]   * 0.0 + tmp[x+1][y]   * 1.0 + tmp[x+2][y]   * 2.0 + tmp[x+3][y]   * 1.0 + tmp[x+4][y]   * 0.0 +
                        tmp[x][y+1] * 1.0 + tmp[x+1][y+1] * 2.0 + tmp[x+2][y+1] * 3.0 + tmp[x+3][y+1] * 2.0 + tmp[x+4][y+1] * 1.0 +
                        tmp[x][y+2] * 2.0 + tmp[x+1][y+2] * 3.0 + tmp[x+2][y+2] * 4.0 + tmp[x+3][y+2] * 3.0 + tmp[x+4][y+2] * 2.0 +
                        tmp[x][y+3] * 1.0 + tmp[x+1][y+3] * 2.0 + tmp[x+2][y+3] * 3.0 + tmp[x+3][y+3] * 2.0 + tmp[x+4][y+3] * 1.0 +
                        tmp[x][y+4] * 0.0 + tmp[x+1][y+4] * 1.0 + tmp[x+2][y+4] * 2.0 + tmp[x+3][y+4] * 1.0 + tmp[x+4][y+4] * 0.0)
                                / 40.0;

            }

        }

    }

}
