/*
 * Holds one pie slice's values and geometry in unprojected coordinates, with the centre starting
 * at (0.5, 0.5), and paints that slice. calculateAngles turns value, entireValues, overallAngle
 * and startAngle into the sweep, half sweep, percentage and end angle. getSliceHalfAngle,
 * calculateHalfSlicePoint and draw each call it first, so they see the current inputs. Exploding
 * moves the centre outwards along the slice's bisector and keeps the un-exploded centre so it can
 * be restored. draw projects the centre and radii into device space, builds a PieSlice2D and fills
 * and outlines it; the entity and label entry are created once and refreshed on each request.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class PieChartSlice implements Serializable {

	private static final long serialVersionUID = -1722687822245576843L;

	/* global angle */
	protected double sliceAngle, sliceHalfAngle, startAngle, endAngle, overallAngle = 360;
	/**
	 * Built by draw and returned by getSlice; null until the first draw.
	 */
	private PieSlice2D slice = null;
	
	/* value and percentage for this slice*/
	protected double sliceRadius = 0.3, innerRadius = 0.0, value, percents , entireValues;
	/**
	 * Current centre; setCenterPoint replaces the reference rather than copying the coordinates.
	 */
	private Point2D centerSlice = new Point2D(0.5, 0.5);
	/**
	 * Centre before explosion; setExplodeRadius writes into this object in place.
	 */
	private Point2D centreSliceConstant = new Point2D(0.5, 0.5);
	/**
	 * Centre last set by an explosion, compared by reference in setExplodeRadius to see whether
	 * the centre was replaced since.
	 */
	private Point2D explodedCentre;
	protected double explodeRadius = 0.0;
	protected boolean isCloseOutside = false;

	private ChartElementEntity sliceEntity;
	protected PieSliceLabelEntry sliceLabelEntry;

	public void setSliceRadius(double radius) {
		// Only infinite or NaN radii are rejected; any finite value, negative included, is stored.
		if(Double.isInfinite(radius) || Double.isNaN(radius))
			throw new IllegalArgumentException("radius should be [0; 359]");
		this.sliceRadius = radius;
	}

	public double getSliceRadius() {
		return sliceRadius;
	}

	public void setInnerRadius(double radius) {
		if(Double.isInfinite(radius) || Double.isNaN(radius))
			throw new IllegalArgumentException("radius should be [0; 359]");
		this.innerRadius = radius;
	}

	public double getInnerRadius() {
		return innerRadius;
	}

	public void setStartAngle(double startAngle) {
		if(Double.isInfinite(startAngle) || Double.isNaN(startAngle))
			throw new IllegalArgumentException("angle should be [0; 359]");
		// One 360 is subtracted, so 370 becomes 10 but 800 becomes 440; negative angles are kept
		// as given.
		if(startAngle >= 360)
			startAngle -= 360;
		this.startAngle = startAngle;
	}

	public double getStartAngle() {
		return startAngle;
	}
 
	/**
	 * Total sweep shared out among slices by calculateAngles; it starts at 360.
	 */
	public void setOverallAngle(double overallAngle) {
		if(Double.isInfinite(overallAngle) || Double.isNaN(overallAngle))
			throw new IllegalArgumentException("angle should be [0; 359]");
		this.overallAngle = overallAngle;
	}

	public double getOverallAngle() {
		return overallAngle;
	}

	public double getOuterAngle()
	{
		return sliceAngle;
	}

	public double getEndAngle()
	{
		return endAngle;
	}

	public double getPercentage()
	{
		return percents;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	public void setEntireValue(double entireValue) {
		this.entireValues = entireValue;
	}
	
	public double getEntireValue() {
		return entireValues;
	}
	
	public void setExplodeRadius(double explodeRadius) {
		
		// An already exploded slice first returns to its saved centre, unless a new centre was set
		// since.
		if(this.explodeRadius != 0 && centerSlice == explodedCentre)
			setCenterPoint(new Point2D(centreSliceConstant.x, centreSliceConstant.y));
		// Clamps to [0, 0.4]: -0.1 is stored as 0 and 0.7 as 0.4.
		if(explodeRadius < 0) {
			this.explodeRadius = 0.0;
		} else if (explodeRadius > 0.4) {
			this.explodeRadius = 0.4;
		} else {
			this.explodeRadius = explodeRadius;
		}
		if(this.explodeRadius != 0) {
			// The centre is saved before moving, and calculateHalfSlicePoint measures from
			// centerSlice, which at this point is the restored centre.
			centreSliceConstant.x = centerSlice.x;
			centreSliceConstant.y = centerSlice.y;
			explodedCentre = calculateHalfSlicePoint(this.explodeRadius);
			setCenterPoint(explodedCentre);
		}
		else {
			// A zero radius puts the slice back on the saved centre.
			setCenterPoint(centreSliceConstant);
		}
	}
	
	public double getExplodeRadius() {
		return explodeRadius;
	}
	
	public void setCenterPoint(Point2D centerSlice) {
		this.centerSlice = centerSlice;
	}
	
	public Point2D getCenterPoint() {
		// Returns a copy, so callers cannot move the slice through the returned point.
		return  new Point2D(centerSlice.x, centerSlice.y);
	}
	
	public double getSliceHalfAngle()
	{
		calculateAngles();
		return sliceHalfAngle;
	}

	public void setOutlineClose(boolean enabled)
	{
		isCloseOutside = enabled;
	}

	public boolean getOutlineClose()
	{
		return isCloseOutside;
	}

	/**
	 * Example: value 25, entireValues 100, overallAngle 360 and startAngle 90 give sliceAngle 90,
	 * half angle 45, percents 25 and endAngle 180. With entireValues zero the double divisions
	 * yield infinity or NaN rather than throwing.
	 */
	protected void calculateAngles()
	{
		sliceAngle = value * overallAngle / entireValues;
		sliceHalfAngle = sliceAngle / 2;
		percents = value * 100 / entireValues;
		endAngle = startAngle + sliceAngle;
	}

	/**
	 * Point at the given distance along the slice bisector from the current centre; centre (0.5,
	 * 0.5), start 0, sweep 90 and radius 0.1 give a bisector of 45 degrees and about (0.571,
	 * 0.571).
	 */
	public Point2D calculateHalfSlicePoint(double radius) {
		calculateAngles();
		double x = centerSlice.getX() + (radius * (StrictMath.cos(Math.toRadians(startAngle + sliceHalfAngle))));
		double y = centerSlice.getY() + (radius * (StrictMath.sin(Math.toRadians(startAngle + sliceHalfAngle))));
		return new Point2D(x, y);
	}

	public PieSlice2D getSlice() {
		return slice;
	}
	
	public List<Primitive> draw(AbstractGraphics graphics, int entry, Style style, Projector projector, PaintMode paintMode)
	{
		calculateAngles();
		
		// Radii are converted to device units by projecting the centre and centre-plus-radius
		// points and keeping only the x difference from the projected centre.
		Point2D centrePointSlice2D = new Point2D();
		projector.project(centerSlice, centrePointSlice2D);
		final double srcX = centrePointSlice2D.x;
		final double srcY = centrePointSlice2D.y;
		
		centrePointSlice2D.set(centerSlice.x + sliceRadius, centerSlice.y + sliceRadius);
		projector.project(centrePointSlice2D, centrePointSlice2D);
		final double destX = centrePointSlice2D.x;
		
		centrePointSlice2D.set(centerSlice.x + innerRadius, centerSlice.y + innerRadius);
		projector.project(centrePointSlice2D, centrePointSlice2D);
		final double destInner = centrePointSlice2D.x;

		// Built from the projected centre, the projected outer and inner radius widths, and the
		// start angle and sweep.
		slice = new PieSlice2D(srcX, srcY, destX - srcX, destInner - srcX, startAngle, sliceAngle);
		
		// A focused entry or an enabled outline close both close the shape before painting.
		if(style.getPaintStyle().isFocused(entry))
			slice.close();

		if(isCloseOutside)
			slice.close();

		ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, paintMode, slice, style, entry);
		ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, slice, style, entry);

		// Painting goes straight to graphics; callers receive null instead of a primitive list.
		return null;
	}

	public ChartElementEntity getSliceEntity(AbstractChartSeries<?, ?> series,
			Rectangle2D boundingRect, PaintStyle<?> style)
	{
		// Created on first use and refreshed on every call, so the same instance is returned each
		// time.
		if(sliceEntity == null)
			sliceEntity = new ChartElementEntity();

		sliceEntity.refreshEntity(series, boundingRect, style, null);
		return sliceEntity;
	}	
	
	public PieSliceLabelEntry getSliceLabelEntry(String label, double radius, double inner, double explodeRadius, double startAngle, double halfAngle, Point2D center, FontMetrics fontMetrics, double pieMargin, Image labelImg ) {
		// As with the entity, one label entry is reused and refreshed with the given arguments.
		if(sliceLabelEntry == null)
			sliceLabelEntry = new PieSliceLabelEntry();
		sliceLabelEntry.refreshSliceLabelEntry(label, radius, inner, explodeRadius, startAngle, halfAngle, center, fontMetrics, pieMargin, labelImg);
		return sliceLabelEntry;
	}
}
