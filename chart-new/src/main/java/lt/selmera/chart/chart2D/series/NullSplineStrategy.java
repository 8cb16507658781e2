/*
 * Turns a line series that may contain missing points into spline polygons for drawing.
 * calculatePoints maps each point's key and value to plotting coordinates, using NaN for nulls. It
 * then counts the non-null points that differ from the point kept before them. Based on that count
 * and showNullValues, it returns nothing, one spline through all points, one spline that skips the
 * nulls, or a list of pieces cut from that skipping spline, with the pieces that span a gap
 * flagged as null. drawLineAndFill then paints each piece and draws a piece of one point as a
 * single marker.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.AbstractSpline;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public class NullSplineStrategy<ChartProjector extends Projector> extends SplineStrategy<ChartProjector> {

	private static final long serialVersionUID = 2134856814617543503L;
	/**
	 * When true, a piece holding one polygon point is painted as a marker shape instead of going
	 * to the inherited line and fill drawing.
	 */
	protected boolean dots = true;
	
	/**
	 * Mapped coordinates of every model point, indexed like the model, with NaN where the key or
	 * value is null; reused while the point count stays the same.
	 */
	protected double [] keys = null;
	protected double [] values = null;
	/**
	 * Number of non-null points left after dropping each point equal to the previously kept one;
	 * it is the length of the compacted arrays below.
	 */
	protected int contunuousValuesCount;
	/**
	 * Compacted, de-duplicated coordinates of the non-null points; the indices built by
	 * segmentNullabilitySwitchIndicies point into these arrays.
	 */
	double[] keysContinuous;
	double[] valuesContinuous;
	
		
	@Override
	protected void drawLineAndFill(AbstractGraphics g, Projector coord, SplinePolygon line, SplinePolygon area, AbstractLineSeries<ChartProjector> series) {
		// A one-point piece is painted as one marker at its bounding box, with the NULL paint tag
		// when the piece belongs to a gap; other pieces are drawn by the parent and disposed
		// afterwards.
		if( dots && line.polygon.size() == 1){
			SeriesPaintTags paintMode = SeriesPaintTags.DEFAULT;
			if( line.isNull ){
				paintMode = SeriesPaintTags.NULL;
			}
			ShapePainter.paint(g, paintMode,  this.paintMode, line.polygon.getBounds2D(), style, -1);
		}else{
			super.drawLineAndFill(g, coord, line, area, series);
			line.dispose();
		}
	}

	
	@Override
	protected List<SplinePolygon> calculatePoints(AbstractGraphics g, AbstractSpline s, ArrayDataModel m, PseudoArrayDataModel p) {
		// tempPoint is refreshed with the mapped origin before it serves as scratch space for
		// addPoint in getContinuousSpline.
		tempPoint = mapper.map(0.0, 0.0, tempPoint);
		
		 populateKeyValueTables(m);
		 
		// all data is null
		if( contunuousValuesCount == 0 ){
			return Collections.emptyList();
		}
		
		// all data is continuous
		if( contunuousValuesCount == m.getPointCount() ){
			// The count equals the point count only when there are no nulls and no repeated
			// consecutive points, so the raw arrays can feed the spline directly.
			ArrayList<SplinePolygon> splines = new ArrayList<>(1);
			splines.add(getContinuousSpline(keys, values));
			return splines;
		}
		
		// ignore nulls and calcuate spline normally
		if( !showNullValues ){
			// With null display off, the gaps are bridged by one spline through the compacted
			// points.
			ArrayList<SplinePolygon> splines = new ArrayList<>(1);
			splines.add(getSkippedNullsSpline());
			return splines;
		}
		
		// draw splines separately
		return calculatePointsWithNulls();
	}
	
	
	private void populateKeyValueTables(ArrayDataModel m) {
		final int dataSize = m.getPointCount();
		
		// create arrays
		if( keys == null || values == null || (keys.length != dataSize) || (values.length != dataSize)){
			keys = new double [dataSize];
			values = new double [dataSize];
		}

		for (int i = 0; i < dataSize; i++) {
			// Nulls become NaN so the later passes can detect them with Double.isNaN; a null in
			// either coordinate marks the whole point as missing.
			keys[i] = ( m.getValueAt(DataColumnType.KEY, i) == null ) ? Double.NaN : xMapper.map(m.getValueAt(DataColumnType.KEY, i));
			values[i] = (m.getValueAt(DataColumnType.VALUE, i) == null) ? Double.NaN : yMapper.map(m.getValueAt(DataColumnType.VALUE, i));
		}
		contunuousValuesCount = getContunuousValuesCount();
	}


	/*
	 * Count non-null points, skipping consecutive points at the same position
	 */
	private int getContunuousValuesCount() {
		// Uses the same keep rule as getSkippedNullsSpline, so the count matches the number of
		// entries that method writes. Example: keys {1, 1, NaN, 2} with values {5, 5, 7, 6} count
		// 2, because the second point repeats the first and the third is null.
		final int dataSize = model.getPointCount();
		int contunuousValuesCount = 0;
		
		double lastKey = 0, lastValue = 0;
		for (int i = 0; i < dataSize; i++) {
			if( Double.isNaN( keys[i] ) || Double.isNaN(values[i]) ){
				continue;
			}
			
			if (contunuousValuesCount == 0) {
				// first value
				lastKey = keys[i];
				lastValue = values[i];
				contunuousValuesCount++;
			
			// check if points are at the same position
			} else if (!DoubleComparator.equals(lastKey, keys[i]) || !DoubleComparator.equals(lastValue, values[i])) {
				lastKey = keys[i];
				lastValue = values[i];
				contunuousValuesCount++;
			}
		}
		return contunuousValuesCount;
	}


	
	/*
	 * Return index positions where null or continuous segment starts or ends
	 */
	private ArrayList<Integer> segmentNullabilitySwitchIndicies() {
		// The list is read in overlapping triples: entries 2k, 2k+1 and 2k+2 give a gap from 2k to
		// 2k+1 and a continuous run from 2k+1 to 2k+2, all as compacted indices. A leading -1
		// means there is no leading gap, and a trailing Integer.MAX_VALUE means no final run
		// follows.
		final int dataSize = model.getPointCount();
		
		ArrayList<Integer> segmentSipltIndicies = new ArrayList<>();
		
		// early return for empty model
		if( dataSize == 0 ){
			return segmentSipltIndicies;
		}
		
		
		boolean segmentStarted = false;
		
		if ( dataSize > 1 && (Double.isNaN(values[0]) || Double.isNaN(keys[0]))) {
			// first segment is a null
			segmentSipltIndicies.add(0);
		} else {
			// first segment is a normal segment
			segmentSipltIndicies.add(-1);
		}

		// Starting at positive infinity keeps the first non-null point from being taken as a
		// repeat.
		double lastKey = Double.POSITIVE_INFINITY, lastValue = Double.POSITIVE_INFINITY;
		// Running total of the nulls and repeated points seen so far; subtracting it from a raw
		// index gives that point's compacted index. Example: raw points A, B, null, C yield {-1,
		// 0, 1, 2, 2}, which is a run from 0 to 1, a gap from 1 to 2, and a run from 2 to 2
		// holding only C.
		int continuousSegmentLength = 0;
		for (int i = 0; i < dataSize; i++) {
			if ( Double.isNaN(values[i]) || Double.isNaN(keys[i])) {
				
				continuousSegmentLength++;
				// When a null ends a run, the recorded index is that of the last kept point before
				// the null, because the null has already been added to the running total.
				if (segmentStarted) {
					// end current line segment
					segmentSipltIndicies.add(i - continuousSegmentLength ); 
					segmentStarted = false;
				}
				
			} else {
				// duplicate points are ignored when calculating continuousSegmentLength
				if( DoubleComparator.equals(lastKey, keys[i]) && DoubleComparator.equals(lastValue, values[i])){
					continuousSegmentLength++;

				// points are not at the same position
				} else {
					// start new segment
					if( !segmentStarted ){
						segmentSipltIndicies.add(i - continuousSegmentLength);
						segmentStarted = true;
					}
				}
				
				lastKey = keys[i];
				lastValue = values[i];
			}
		}
		
		// When the data ends in a gap, the last kept point closes that gap and MAX_VALUE marks
		// that no run follows.
		if( !segmentStarted ){
			segmentSipltIndicies.add(Integer.valueOf(dataSize - 1 - continuousSegmentLength));
			segmentSipltIndicies.add(Integer.valueOf(Integer.MAX_VALUE));
		} else {
			segmentSipltIndicies.add(Integer.valueOf(dataSize - 1 - continuousSegmentLength));
		}

		return segmentSipltIndicies;
	}

	
	/*
	 * Build 1 spline for all continuous points, ignore nulls
	 */
	private SplinePolygon getSkippedNullsSpline() {
		// Both arrays are sized to contunuousValuesCount, which was computed with the same keep
		// rule, so the loop below fills every slot.
		if( keysContinuous == null  || valuesContinuous == null || (keys.length != contunuousValuesCount) ){
			keysContinuous = new double[contunuousValuesCount];
			valuesContinuous = new double[contunuousValuesCount];
		}
		
		final int dataSize = model.getPointCount();
		// This local counter shadows the field and serves as the next write position.
		int contunuousValuesCount = 0;
		
		for (int i = 0; i < dataSize; i++) {
			if( Double.isNaN( keys[i] ) || Double.isNaN(values[i]) ){
				continue;
			}
			
			if (contunuousValuesCount == 0) {
				// first value
				keysContinuous[contunuousValuesCount] = keys[i];
				valuesContinuous[contunuousValuesCount] = values[i];
				contunuousValuesCount++;
			
			// check if points are at the same position
			} else if (!DoubleComparator.equals(keysContinuous[contunuousValuesCount - 1], keys[i]) || !DoubleComparator.equals(valuesContinuous[contunuousValuesCount - 1], values[i])) {
				keysContinuous[contunuousValuesCount] = keys[i];
				valuesContinuous[contunuousValuesCount] = values[i];
				contunuousValuesCount++;
			}
		}
		 return getContinuousSpline( keysContinuous, valuesContinuous);
	}
	
	
	/*
	 * Build separate splines for the continuous and null segments of points
	 */
	private List<SplinePolygon> calculatePointsWithNulls() {
		ArrayList<Integer> indicies = segmentNullabilitySwitchIndicies();
		int size = indicies.size() - 1;
		
		ArrayList<SplinePolygon> splines = new ArrayList<>(size);
		// Every piece is cut from this one spline through all compacted points, so gap pieces
		// follow the same curve as the runs on either side of them.
		SplinePolygon contiguousSpline = getSkippedNullsSpline();
		
		// count pairs
		final int chunks = size / 2;
		for (int i = 0; i < chunks; i++) {
			final int segmentStart = indicies.get( 2 * i );
			final int segmentMid = indicies.get( 2 * i + 1 );
			final int segmentEnd = indicies.get( 2 * i + 2 );
			
			// cut the piece of spline
			if (segmentStart != -1) {
				// A start of -1 means there is no leading gap to cut; gap pieces are built with
				// isNull set to true.
				splines.add( copySplineSplineSegment( segmentStart, segmentMid, contiguousSpline, true ) );
			}
			if (segmentEnd != Integer.MAX_VALUE) {
				splines.add( copySplineSplineSegment( segmentMid, segmentEnd, contiguousSpline, false ) );
			}
		}
		return splines;
	}
	
	
	/*
	 * Copy area defined by start-end location from the original spline
	 */
	private SplinePolygon copySplineSplineSegment(int start, int end, SplinePolygon contiguousSpline, boolean isNull ) {
		SplinePolygon segmentSpline = new SplinePolygon(isNull);
		// The segment bounds are taken from keys for horizontal lines and from values otherwise.
		segmentSpline.start = ( lineOrientation.equals(Orientation.HORIZONTAL) ? keysContinuous[start] : valuesContinuous[start]);
		segmentSpline.end = ( lineOrientation.equals(Orientation.HORIZONTAL) ? keysContinuous[end] : valuesContinuous[end]);
		
		// Compacted point k is taken to sit at k*step in the spline polygon, and the exclusive
		// bound adds one so the end point is included. Example: with step 10, start 1 and end 2,
		// polygon points 10 to 20 are copied, eleven in all.
		final int startPoint = start * step;
		final int endPoint = end * step + 1;
		
		final Polygon2D segmentPolygon = new Polygon2D();
		final double[] x = contiguousSpline.polygon.getXpoints();
		final double[] y = contiguousSpline.polygon.getYpoints();

		for( int p = startPoint; p < endPoint; p++ ){
			segmentPolygon.addPoint( x[p], y[p] );
		}
		segmentSpline.polygon = segmentPolygon;

		return segmentSpline;
	}
	
	
	private SplinePolygon getContinuousSpline(double [] keysContinuous, double [] valuesContinuous) {
		splineStrategy.setData( keysContinuous, valuesContinuous, keysContinuous.length, step );
		Polygon2D splinePolygon = new Polygon2D(keysContinuous.length);
		
		Point2D [] lines = splineStrategy.getLines();
		// start and end are cleared before the points are added, and whatever they hold afterwards
		// is copied onto the returned polygon.
		start = null;
		end = null;
		for (int i = 0; i < lines.length; i++) {
			addPoint(projector, tempPoint, planePoint, splinePolygon, lines[i].x, lines[i].y);
		}
		
		SplinePolygon splineArea = new SplinePolygon(false);
		splineArea.setPolygon( splinePolygon );
		splineArea.start = start;
		splineArea.end = end;
		return splineArea;
	}

	
	
}
