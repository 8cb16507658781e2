/*
 * Builds the polygons of a 3D stepped line. For each point after the first in a polygon, a vertex
 * at the new x with the previous height comes before the point's own height, so the line changes
 * level vertically at each key. A parallel bottom polygon follows either each point's stacked base
 * or the mapped base value. Points with a null key, value or extent split the output into separate
 * polygons, and in pseudo-model mode null columns are filled from the pseudo model. Hit testing
 * returns the stored position of the nearest data point.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.models.DataColumnType;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

public class SteppedLine3DStrategy extends Line3DStrategy {

    private static final long serialVersionUID = 3331639800398043745L;

    public SteppedLine3DStrategy() {
        // Connected mode is switched on for every stepped line.
        isConnected = true;
    }

    @Override
    protected int buildSeriesPolygons(Polygon3D[] polygons, double[] firstX, double[] lastX, Polygon3D[] bottomPolygons, boolean usePseudoModel) {
        Object x;
        Object y;
        Object z;
        // prevY and prevBottom hold the previous point's top and stacked base; they are read only
        // once the current polygon already has a point.
        double prevY = 0;

        double prevBottom = 0;

        int pointCount = model.getPointCount();
        boolean dataInverted = isDataInverted();
        int i = 0;
        int nextIndex;
        int prevIndex;
        polygons[i] = new Polygon3D();
        bottomPolygons[i] = new Polygon3D();
        int current;
        firstX[i] = 0;
        lastX[i] = 0;
        // Used only in pseudo-model mode: it is cleared by the first substituted null point and
        // decides whether the next or the previous neighbour is checked for nulls.
        boolean twoSides = true;
        double mapX;
        Point3D pnt;
        double mapHeightPos;
        int first = 0;
        int count = model.getPointCount();
        for (int index = first; index < count; index++) {
            // With inverted data, points are visited from last to first; for example, with 5
            // points index 0 maps to current 4.
            current = dataInverted?pointCount - index - 1:index;
            x = getX(current);
            y = getY(current);
            z = getZ(current);
            // A point with any null column is skipped if its value is null, otherwise each null
            // column is replaced from the pseudo model.
            if (usePseudoModel && (pseudoModel.containsNulls(DataColumnType.KEY, current) ||
                pseudoModel.containsNulls(DataColumnType.VALUE, current) || pseudoModel.containsNulls(DataColumnType.EXTENT, current))) {
                if (pseudoModel.isValueNull(current)) {
                    continue;
                }
                if (pseudoModel.containsNulls(DataColumnType.KEY, current)) {
                    x = pseudoModel.getValueAt(DataColumnType.KEY, current);
                }
                if (pseudoModel.containsNulls(DataColumnType.VALUE, current)) {
                    y = pseudoModel.getValueAt(DataColumnType.VALUE, current);
                }
                if (pseudoModel.containsNulls(DataColumnType.EXTENT, current)) {
                    z = pseudoModel.getValueAt(DataColumnType.EXTENT, current);
                }
                // The point is still skipped when the pseudo model gives no substitute.
                if (x == null || y == null || z == null) {
                    continue;
                }
                if (twoSides) {
                    twoSides = false;
                }
            } else if (usePseudoModel && x != null && y != null && z != null) {
                // Previous and next follow the order of visiting, so they swap when the data is
                // inverted.
                prevIndex = dataInverted ? current + 1 : current - 1;
                nextIndex = dataInverted ? current - 1 : current + 1;
                // When twoSides is set the next point is checked, otherwise the previous one. If
                // that neighbour is out of range or has no nulls, a new polygon is formed and this
                // point is not added.
                if ((!twoSides || nextIndex < first || nextIndex >= count || (!pseudoModel.containsNulls(DataColumnType.KEY, nextIndex) &&
                    !pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex) && !pseudoModel.containsNulls(DataColumnType.EXTENT, nextIndex))) &&
                    (twoSides || prevIndex < first || prevIndex >= count || (!pseudoModel.containsNulls(DataColumnType.KEY, prevIndex) &&
                        !pseudoModel.containsNulls(DataColumnType.VALUE, prevIndex) && !pseudoModel.containsNulls(DataColumnType.EXTENT, prevIndex)))) {
                    i = formNewPolygon(polygons, firstX, lastX, bottomPolygons, i);
                    continue;
                }
                // Past that check, a set flag also opens a new polygon before the point is added.
                if (twoSides) {
                    i = formNewPolygon(polygons, firstX, lastX, bottomPolygons, i);
                }
                // A set flag always clears here, while a cleared flag sets again only when the
                // next point has no nulls or lies outside the range.
                if (twoSides || nextIndex < first || nextIndex >= count ||
                    (!pseudoModel.containsNulls(DataColumnType.KEY, nextIndex) && !pseudoModel.containsNulls(DataColumnType.VALUE, nextIndex)
                        && !pseudoModel.containsNulls(DataColumnType.EXTENT, nextIndex))) {
                    twoSides = !twoSides;
                }
            } else if (!usePseudoModel && (pseudoModel.containsNulls(DataColumnType.KEY, current) ||
                pseudoModel.containsNulls(DataColumnType.VALUE, current) || pseudoModel.containsNulls(DataColumnType.EXTENT, current))) {
                if (showNullValues) {
                    i = formNewPolygon(polygons, firstX, lastX, bottomPolygons, i);
                }
                continue;
            }
            // Height comes from getPointPosition rather than from mapping y directly, and
            // mappingHeight is the point's own span, used to find its stacked base.
            mapX = xMapper.map(x);
            pnt = getPointPosition(current);
            mapHeightPos = pnt.y;
            double z_pix = pnt.z;
            double mappingHeight = getDataValueMappingHeight(y, current);
            // the horizontal step from the previous value to the current key
            if (!polygons[i].isEmpty()) {
                // For example, points (1,10) then (2,20) give the top vertices (1,10), (2,10) and
                // (2,20).
                polygons[i].addPoint(mapX, prevY, z_pix);
                // In stacked mode the step's bottom repeats the previous point's base; otherwise
                // both bottom vertices sit on the mapped base value.
                if (isStacked()) {
                    bottomPolygons[i].addPoint(mapX, prevBottom, z_pix);
                } else {
                    bottomPolygons[i].addPoint(mapX, yMapper.map(baseValue), z_pix);
                }
            }

            polygons[i].addPoint(mapX, mapHeightPos, z_pix);
            if (isStacked()) {
                bottomPolygons[i].addPoint(mapX, mapHeightPos - mappingHeight, z_pix);
            } else {
                bottomPolygons[i].addPoint(mapX, yMapper.map(baseValue), z_pix);
            }
            // lastX records the mapped key of the point last added to the current slot.
            lastX[i] = mapX;

            prevY = mapHeightPos;
            prevBottom = mapHeightPos - mappingHeight;
        }
        i++;
        return i;
    }

    @Override
    public Point3D getLinePoint(double xpos, double ypos) {
        int index = getClosestIndex(xpos, ypos);
        if (index == -1) {
            return null;
        }
        return getPointPosition(index);
    }

}
