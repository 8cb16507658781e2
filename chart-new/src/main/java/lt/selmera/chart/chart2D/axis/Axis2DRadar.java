/*
 * Draws one spoke axis of a radar chart, chosen by index. The axis line and tick labels are not
 * drawn, scale labels are painted along the spoke only when showLabels is set, and the title is
 * placed just beyond the spoke's end. The spoke angle is 2π·index/axisCount + the mapper's initial
 * position. That formula must agree with the angle RadarAxisSet uses for the spoke line, or the
 * labels and title drift off the drawn spoke. RadarAxisSet creates these axes and sets index and
 * showLabels on them.
 */
package lt.selmera.chart.chart2D.axis;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.android.stubs.java.awt.Font;
import lt.selmera.chart.android.stubs.java.awt.FontMetrics;
import lt.selmera.chart.android.stubs.java.awt.Image;
import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.NullChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.RadarMapper;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Rectangle2D;

public class Axis2DRadar extends Axis2D
{
	private static final long serialVersionUID = -5831883885368019734L;

	/**
	 * Position of this spoke among the radar mapper's axes; zero unless setIndex is called.
	 */
	private int index;
	
	private boolean showLabels = false;

	public Axis2DRadar(AxisMapper mapper, Orientation orientation, MetaDataModel metaModel, DataModel dataModel) {
	  super(mapper, orientation, metaModel, dataModel);
        initSettings();
	}

	public Axis2DRadar(AxisMapper mapper, Orientation orientation) {
        super(mapper, orientation);
        initSettings();
    }

	private void initSettings() {
        // Radar spokes carry no arrowheads, so arrow drawing is turned off for every instance.
        arrowSettings.setDrawArrow(false);
    }

    protected void drawAxis(AbstractGraphics g) {
		// Does not draw anything
	}
    
    protected void drawLabels(AbstractGraphics g,
			LinearLabelLayouter layouter) {
    	
    	// The map is fetched before the showLabels check, so getChart() must be non-null even when
    	// labels are hidden.
    	ChartObjectsMap map = getChart().container().getChartObjectsMap();

		Point2D point = new Point2D();

        if (showLabels) {
			Color old = g.getColor();
			Font oldFont = g.getFont();
			TextPainter painter = labelSettings.getTextPaintMode().getPainter();
			g.setFont(getFont(AxisTextPaintTags.LABEL));
			AxisScale scale = mapper.getScale();

			// Metrics are read after the label font is set, so widths and ascents match the font
			// the labels are painted with.
			FontMetrics fontMetrics = g.getFontMetrics();
			Rectangle2D r = new Rectangle2D();
			int count =  scale.getMarkCount();
	
			for (int i = 0; i < count; i++) {
				// Each mark value is mapped onto this spoke by index, then projected into screen
				// space.
				getChart().projector().project(((RadarMapper) mapper).mapAxis(index, scale.mapMark(i), null), point);
				String label = scale.getLabelAt(i, getChart().getLocale());

				painter.setText(label);

				int width = fontMetrics.stringWidth(label);
				int height = fontMetrics.getAscent();

				// The box starts a quarter of the line height to the right of the mark and is
				// shifted vertically by ascent/2 − ascent + descent. For example, with ascent 12,
				// descent 3, height 16 and a 30px label at (100, 50), the frame is x = 104, y = 50
				// + 6 − 12 + 3 = 47, width 30, height 12.
				r.setFrame(point.x + fontMetrics.getHeight() / 4, point.y + height / 2 - fontMetrics.getAscent() + fontMetrics.getDescent(), width, height);

				Rectangle2D pRect = painter.findBounds(g, r);

			    ShapePainter.paintFill(g, AxisPaintTags.LABEL, getPaintStyle().getPaintMode(AxisPaintTags.LABEL), pRect, style);
			    ShapePainter.paintOutline(g, AxisPaintTags.LABEL, pRect, style);

			    // If the text style has no label colour, the graphics keeps whatever colour is
			    // current.
			    Color scolor = textStyle.getColor(AxisTextPaintTags.LABEL);
			    if (scolor != null) {
			    	g.setColor(scolor);
			    }
			    painter.paint(g, pRect);
			    
				// The same bounds are registered under both the paint tag and the text tag, so a
				// hit on the label resolves to either style.
				map.mapChartObject(this, AxisPaintTags.LABEL, pRect);
				map.mapChartObject(this, AxisTextPaintTags.LABEL, pRect);
			}
			// The font and colour are restored only inside the showLabels branch, which is also
			// the only place they are changed.
			g.setFont(oldFont);
			g.setColor(old);
		}
	}

	protected void drawTicksLabels(AbstractGraphics g,
			LinearLabelLayouter layouter) {
		// Does not draw anything
	}
	
	public void setTitle(int direction, AxisTitle title) {
	    TitleSettings settins = title.getTitleSettings();
	    // Both alignments are forced to CENTER before delegating, so the title is centred on the
	    // polar point that drawTitle computes.
	    settins.setVerticalAlignment(Alignment.CENTER);
	    settins.setHorizontalAlignment(Alignment.CENTER);

	    super.setTitle(direction, title);
	};

	protected void drawTitle(AbstractGraphics g, LinearLabelLayouter layouter, AxisTitle axisTitle) {
		String title = axisTitle.getTitle();
		
		if ((title == null) || (title.length()==0)) {
		    return;
		}

		axisTitle.setParent(this);
		TitleSettings settings = axisTitle.getTitleSettings();

		RotatedLabelPainter titlePainter = settings.getTextPaintMode().getPainter();
		
	    titlePainter.setText(title);
	    titlePainter.setHorizontalAlignment(settings.getHorizontalAlignment());
	    titlePainter.setVerticalAlignment(settings.getVerticalAlignment());
	    titlePainter.setRotationAngle(settings.getRotationAngle());

	    // to reset to defaults
        Point2D rotationPoint = titlePainter.getRotationPoint();
        // The painter's existing point is reused when present, and it is zeroed in either case so
        // that no earlier rotation offset carries over.
        if (rotationPoint == null) {
            rotationPoint = new Point2D();
        } 
        rotationPoint.set(0,0);

		titlePainter.setRotationPoint(rotationPoint);

		Font newFont = axisTitle.getFont(AxisTextPaintTags.TITLE);
		g.setFont(newFont);
		g.setColor(axisTitle.textStyle.getColor(AxisTextPaintTags.TITLE));

        Projector projector = getProjector();
        RadarMapper radarMapper = (RadarMapper) mapper;

	    Point2D point = new Point2D();

	    // For example, with four axes, index 1 and an initial position of 0, the angle is 2π·1/4 =
	    // π/2.
	    double angle = 2.0*Math.PI*index/radarMapper.getAxisCount() + radarMapper.getInitAxisPosition();
	    // That is 0.44, or 10% beyond the 0.4 radius at which RadarAxisSet ends each spoke, so the
	    // title sits just past the spoke tip.
	    final double labelDistance = 0.4 * 1.1;
		projector.project(new PolarPoint(angle, labelDistance), point);

	    // The rectangle starts with zero size at the projected point; the image branch gives it a
	    // size, and in the text branch the painter works out its own bounds from it.
	    Rectangle2D titleRect = new Rectangle2D(point.getX(), point.getY(), 0.0, 0.0);
		Image image = null;

		ChartObjectsMap map = getChart().container().getChartObjectsMap();
		// Hit regions are only recorded when the chart has a real objects map.
		boolean mapObjects = !(map instanceof NullChartObjectsMap);

		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) == PaintMode.IMAGE_PAINT) {
		    image = paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();
			if (image != null) {
			    titleRect.width = image.getWidth(null);
			    titleRect.height = image.getHeight(null);
			    ShapePainter.paint(g, AxisPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE), titleRect, style);
			    if (mapObjects) {
			        map.mapChartObject(axisTitle, AxisPaintTags.TITLE, titleRect);
			    }
			} else if (title != null) {
				// With no background image, the title text is rendered as a formula image; a null
				// result falls through to the message on standard error.
				image = FormulaPainter.getImage(title, 0.0, paintStyle.getForeground(AxisPaintTags.TITLE), newFont.getSize());
				if (image != null) {
				    Rectangle2D imageRect = new Rectangle2D(titleRect);
				    imageRect.width = image.getWidth(null);
				    imageRect.height = image.getHeight(null);
				    // The image is centred horizontally on the title rectangle; since that
				    // rectangle has zero width here, this moves x left by half the image width.
				    imageRect.x += (titleRect.width / 2.0) - (imageRect.width / 2.0);

					layouter.setTitleArea(new Area(imageRect));
					layouter.setVisibleRange(titleRect.y + imageRect.height, titleRect.y + titleRect.height);
					g.drawImage(image, imageRect.x, imageRect.y, null);
				    if (mapObjects) {
				        map.mapChartObject(axisTitle, AxisPaintTags.TITLE, imageRect);
				        map.mapChartObject(axisTitle, AxisTextPaintTags.TITLE, imageRect);
				    }
				} else {
					System.err.println("You don't have JMathTeX library to paint formulas.");
				}	    	
		    }
		} else if (title != null && titlePainter != null) {
			// Text mode: the painter computes the bounds from the anchor rectangle, and the area
			// behind the text is painted before the text itself.
			Rectangle2D pRect = titlePainter.findBounds(g, titleRect);
		    Area titleArea = titlePainter.getFullArea(g.getFontMetrics());
			layouter.setTitleArea(titleArea);
		    ShapePainter.paint(g, AxisPaintTags.TITLE, getPaintStyle().getPaintMode(AxisPaintTags.TITLE), titleArea, style);
			titlePainter.paint(g, pRect);
			if (mapObjects) {
			    map.mapChartObject(this, AxisPaintTags.TITLE, pRect);
			    map.mapChartObject(this, AxisTextPaintTags.TITLE, pRect);
			}
		}
	}

	/**
	 * These three methods return null for a radar axis, so callers must cope with a null result.
	 */
	protected Rectangle2D getActiveArea() {
		return null;
	}

	public AbstractAxisLabel[] getVisibleLabels() {
		return null;
	}

	protected Axis2D[] getZoomableAxes() {
		return null;
	}

	public void prepare(AbstractGraphics g) {
		// Without a chart, no rendering hints are applied.
		if (getChart() == null) {
			return;
		}
		Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());
	}

	public Projector2D getProjector() {
		// Returns a clone of the chart's projector, so changes made to it do not affect the chart;
		// the cast requires the chart projector to be a Projector2D.
		return (Projector2D)getChart().projector().clone();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public void setShowLabels(boolean showLabels) {
		this.showLabels = showLabels;
	}

}
