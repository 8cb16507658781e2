/*
 * Draws a line series as a step line, clipped to the normalized x range [0, 1]. Each point adds a
 * horizontal segment at the previous level and then a vertical riser to its own level.
 * buildSeriesPolygons fills the inherited polygon, firstX, lastX and bottomPolygon arrays with one
 * outline per unbroken piece. drawLine closes each outline into a fill down to the clamped base,
 * or back along the bottom outline when stacked, then paints and registers it. A second pass, run
 * only when showNullPoints() is true, paints pieces around null gaps with the NULL tag.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public class SteppedLineStrategy <ChartProjector extends Projector>  extends LineStrategy<ChartProjector> {

	private static final long serialVersionUID = 6836238197527347058L;

	public SteppedLineStrategy() {
		isConnected = true;
	}

	@Override
	protected void drawLine(AbstractGraphics g, AbstractLineSeries<ChartProjector> sd) {
		ChartObjectsMap chartObjectsMap = sd.getChart().container().getChartObjectsMap();
		if (model.getPointCount() == 0) {
			return;
		}

		Point2D p = new Point2D();

		// Pass 0 draws regular data and pass 1 the null-gap pieces; initDrawing runs before each
		// pass, and pieces that received no points are skipped.
		for (int j = 0, len = showNullPoints() ? 2 : 1; j < len; j++) {
			boolean showFull = j > 0;
			initDrawing();
			int slen = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, showFull);
			for (int i = 0; i < slen; ++i) {
				if (polygon[i].isEmpty()) {
					continue;
				}
				Polygon2D line;
				if (cachingEnabled) {
					line = cacheLines(polygon[i].getXpoints(), polygon[i].getYpoints(), polygon[i].size());
				} else {
					line = polygon[i];
				}
				Polygon2D fillLine = new Polygon2D(line.getXpoints(), line.getYpoints(), line.size());
				if (!isStacked()) {
					// The base is mapped and clamped to [0, 1], and the outline closes from lastX
					// back to firstX at that height; a base mapping to 1.4 is drawn at 1.
					double projectedYValue = yMapper.map(baseValue);
					projectedYValue = Math.max(Math.min(projectedYValue, 1), 0);
					minMaxValues.get(DataColumnType.VALUE).setMinMax(projectedYValue);
					planePoint = projectPoint(projector, tempPoint, planePoint, lastX[i], projectedYValue);
					fillLine.addPoint(planePoint);
					planePoint = projectPoint(projector, tempPoint, planePoint, firstX[i], projectedYValue);
					fillLine.addPoint(planePoint);
				} else {
					for (int ii = bottomPolygon[i].size() - 1; ii >= 0; ii--) {
						fillLine.addPoint(bottomPolygon[i].getPoint(ii, p));
					}
				}
				fillLine.close();

				if (showFull) {
					ShapePainter.paintFill(g, SeriesPaintTags.NULL, paintMode, fillLine, style, -1);
					ShapePainter.paintOutline(g, SeriesPaintTags.NULL, line, style, -1);
					chartObjectsMap.mapChartObject(sd, SeriesPaintTags.NULL, fillLine);
				} else {
					boolean hasFill = ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, paintMode, fillLine, style, -1);
					ShapePainter.paintOutline(g, SeriesPaintTags.DEFAULT, line, style, -1);
					if (!hasFill) {
						Polygon2D newLine = ShapePainter.calculateSelection(line);
						chartObjectsMap.mapChartObject(sd, SeriesPaintTags.DEFAULT, newLine);
					} else {
						chartObjectsMap.mapChartObject(sd, SeriesPaintTags.DEFAULT, fillLine);
					}
				}

				if (style.getFlag("selection") == 1) {
					chartObjectsMap.mapChartObject(sd, SeriesPaintTags.FOCUS, fillLine);
				}
			}
		}
    }

    /**
     * Returns the index of the last piece plus one, and some pieces may be empty. Indices are
     * walked in order, or reversed when the data is inverted: with 5 points, si 0 reads idx 4.
     */
    private int buildSeriesPolygons(Polygon2D[] pgs, double[] firstX, double[] lastX, Polygon2D[] bottomPgs, boolean showFull) {
        int idx;
        double prevY = 0, prevBottomY = 0, pointY, height, projectedXVal;
        Object x, y;
        boolean isNull = true, inverted = isDataInverted();		
        int pi = 0, pointsCount = 0;
        pgs[pi] = new Polygon2D();
        if (isStacked())
            bottomPgs[pi] = new Polygon2D();
        firstX[pi] = 0;
        lastX[pi] = 0;
        int dCount = model.getPointCount();
        for (int si = getStartIndex(), sLength = getEndIndex(); si <= sLength; si++) {
            idx = inverted ? dCount-si-1 : si;
            x = getX(idx); y = getY(idx);
            // In the null pass, a point with nulls takes its missing key or value from the pseudo
            // model. It is dropped if isValueNull is set or a substitute is still null; otherwise
            // isNull is cleared and the point is drawn.
            if (showFull && (pseudoModel.containsNulls(DataColumnType.KEY, si) || pseudoModel.containsNulls(DataColumnType.VALUE, si))) {
            	if (pseudoModel.isValueNull(si)) continue;            	
				if (pseudoModel.containsNulls(DataColumnType.KEY, si)) {
					x = pseudoModel.getValueAt(DataColumnType.KEY, idx);
				}
				if (pseudoModel.containsNulls(DataColumnType.VALUE, si)) {
					y = pseudoModel.getValueAt(DataColumnType.VALUE, idx);
				}
				if (x != null && y != null) {
					if (isNull)
						isNull = false;
				} else {
					continue;
				}
			} else if (showFull && x != null && y != null) {
				// ii and ii2 are the previous and next indices in drawing order. In the null pass,
				// a real point is drawn only when a visible neighbour has nulls: the next one
				// while isNull is false, or the previous one while it is true. Any other real
				// point closes the current piece and is skipped.
				int ii = inverted ? idx + 1 : idx - 1;
				int ii2 = inverted ? idx - 1: idx + 1;
				if (!isNull && ii2 >=  getStartIndex() && ii2 < getEndIndex() && (pseudoModel.containsNulls(DataColumnType.KEY, ii2) || pseudoModel.containsNulls(DataColumnType.VALUE, ii2)) ||
				    isNull && ii >=  getStartIndex() && ii < getEndIndex() && (pseudoModel.containsNulls(DataColumnType.KEY, ii) || pseudoModel.containsNulls(DataColumnType.VALUE, ii))) {
					if (isNull) {
						pointsCount = 0;
						pi = formNewPolygon(pgs, firstX, lastX, bottomPgs, pi);		
					}
					if (isNull || ii2 < getStartIndex() || ii2 >= getEndIndex() || !pseudoModel.containsNulls(DataColumnType.KEY, ii2) && !pseudoModel.containsNulls(DataColumnType.VALUE, ii2)) {
							isNull = !isNull;
					}
				} else {
					pointsCount = 0;
					pi = formNewPolygon(pgs, firstX, lastX, bottomPgs, pi);
					continue;
				}
			} else if (!showFull && (pseudoModel.containsNulls(DataColumnType.KEY, si) || pseudoModel.containsNulls(DataColumnType.VALUE, si))) {
				if (showNullValues) {
					pointsCount = 0;
					pi = formNewPolygon(pgs, firstX, lastX, bottomPgs, pi);
				}
				continue;
			}
			projectedXVal = xMapper.map(x);
			pointY = getPointPosition(idx).y;
			height = getDataValueMappingHeight(y, idx);
			minMaxValues.get(DataColumnType.KEY).setMinMax(projectedXVal);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(pointY);

			// rasterizing if entered or exists projected points on the left
			if (projectedXVal >= 0 && projectedXVal <= 1 && pgs[pi].isEmpty()) {
				firstX[pi] = projectedXVal;
				if (pointsCount != 0) {
					double edgeX = (lastX[pi]) <= 0 ? 0 : 1;
					firstX[pi] = edgeX;
					projectPoint(projector, tempPoint, planePoint, edgeX, prevY);
					pgs[pi].addPoint(planePoint.x, planePoint.y);
					if (isStacked()){
						planePoint = projectPoint(projector, tempPoint, planePoint, edgeX, prevBottomY);
						bottomPgs[pi].addPoint(planePoint);
					}
				}
			} else if ((projectedXVal < 0 || projectedXVal > 1) && !pgs[pi].isEmpty()) {
				// Leaving the range, the last level is extended to the crossed edge, lastX records
				// that edge and a new piece starts; when isSortedSeries is set the walk stops.
				double edgeX = projectedXVal < 0 ? 0 : 1;
				projectPoint(projector, tempPoint, planePoint, edgeX, prevY);
				pgs[pi].addPoint(planePoint.x, planePoint.y);
				if (isStacked()){
					planePoint = projectPoint(projector, tempPoint, planePoint, edgeX, prevBottomY);
					bottomPgs[pi].addPoint(planePoint);
				}
				lastX[pi] = edgeX;
				pointsCount = 0;
				pi = formNewPolygon(pgs, firstX, lastX, bottomPgs, pi);
				if (isSortedSeries) break;
			} else if ((projectedXVal < 0 || projectedXVal > 1) && pgs[pi].isEmpty()) {
				// Two off-screen points on opposite sides draw one level across the whole width:
				// lastX -0.2 then x 1.4 adds edge 0 and edge 1 at prevY.
				if (pointsCount != 0 && lastX[pi] < 0 && projectedXVal > 1  || lastX[pi] > 1 && projectedXVal < 0) {
					double edgeX = (lastX[pi]) <= 0 ? 0 : 1;
					firstX[pi] = edgeX;
					projectPoint(projector, tempPoint, planePoint, edgeX, prevY);
					pgs[pi].addPoint(planePoint.x, planePoint.y);
					if (isStacked()) {
						projectPoint(projector, tempPoint, planePoint, edgeX, prevBottomY);
						bottomPgs[pi].addPoint(planePoint.x, planePoint.y);
					}
					edgeX = projectedXVal < 0 ? 0 : 1;
					projectPoint(projector, tempPoint, planePoint, edgeX, prevY);
					pgs[pi].addPoint(planePoint.x, planePoint.y);
					if (isStacked()) {
						projectPoint(projector, tempPoint, planePoint, edgeX, prevBottomY);
						bottomPgs[pi].addPoint(planePoint.x, planePoint.y);
					}
					lastX[pi] = edgeX;
					pointsCount = 0;
					pi = formNewPolygon(pgs, firstX, lastX, bottomPgs, pi);
					if (isSortedSeries) break;
				}
			}

			// rasterizing if data inside the range
			if (projectedXVal >= 0 && projectedXVal <= 1) {
				// A non-empty piece first gets the horizontal step at the previous level, then the
				// riser: prev (0.2, 0.5) and now (0.4, 0.8) add (0.4, 0.5) and then (0.4, 0.8).
				if (!pgs[pi].isEmpty()) {
					projectPoint(projector, tempPoint, planePoint, projectedXVal, prevY);
					pgs[pi].addPoint(planePoint.x, planePoint.y);
					if (isStacked()){
						planePoint = projectPoint(projector, tempPoint, planePoint, projectedXVal, prevBottomY);
						bottomPgs[pi].addPoint(planePoint.x,planePoint.y);
					}
				}

				projectPoint(projector, tempPoint, planePoint, projectedXVal, pointY);
				pgs[pi].addPoint(planePoint.x, planePoint.y);
				if (isStacked()) {
					planePoint = projectPoint(projector, tempPoint, planePoint, projectedXVal, pointY-height);
					bottomPgs[pi].addPoint(planePoint.x, planePoint.y);
				}
			}
			// lastX follows this point unless a next point exists whose x and y are both null.
			if (si == model.getPointCount() -1 || getX(si+1) != null || getY(si+1) != null) {
				lastX[pi] = projectedXVal;
			}
			prevY = pointY;
			prevBottomY = pointY - height;
            pointsCount++;
		}
        return ++pi;
	}

	@Override
	public Point2D getLinePointByX(double x) {
		int to = getModel().getPointCount() - 1, from = 0;
		while ((to - from) > 1) {
			int midIndex = (to + from) / 2;
			if (xMapper.map(getX(midIndex)) > x) {
				to = midIndex;
			} else {
				from = midIndex;
			}
		}

		double fromX = xMapper.map(getX(from)), toX = xMapper.map(getX(to));

		// A match on the upper point, as DoubleComparator.equals judges it, returns its level. x
		// in [fromX, toX) returns from's level, and anything else gives null. With mapped x 0.1,
		// 0.3 and 0.6 and x 0.45, the search ends at from 1 and to 2, giving index 1's y.
		if (DoubleComparator.equals(toX, x)) {
			return new Point2D(x, yMapper.map(getY(to)));

		}

		if (fromX <= x && toX > x)
			return new Point2D(x, yMapper.map(getY(from)));

		return null;
	}

}
