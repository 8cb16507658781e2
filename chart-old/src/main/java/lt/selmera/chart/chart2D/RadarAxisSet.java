/*
 * Draws a radar chart's axis set: an optional filled grid background, grid rings as polygons or
 * circles, one spoke per axis, numeric mark labels along axis 0, and a title beyond the end of
 * each axis. draw first sizes the titles and writes a scale factor into the shared mapper's
 * corection field, and every later mapAxis call in draw depends on it, so that step must run
 * before any grid, spoke or label is projected. Titles come from the titles table, or, for a
 * RadarPolarMapper, are degree values computed from the axis index. Title labels are placed by a
 * CircularLabelLayouter, which may shift overlapping ones, and then painted.
 */
package lt.selmera.chart.chart2D;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import lt.selmera.chart.AbstractChartObject;
import lt.selmera.chart.AxisScale;
import lt.selmera.chart.Projector;
import lt.selmera.chart.util.CircularLabelLayouter;
import lt.selmera.chart.util.Graphics2DFallback;
import lt.selmera.chart.util.TextLabelBase;
import lt.selmera.util.TextPainter;

/**
 * Draws a set of radar axes and marks.
 */
public class RadarAxisSet extends AbstractChartObject
{
	/**
	 * Values for gridStyle; the field defaults to 0, so grids are polygons unless set to CIRCLE.
	 */
	public static final int POLYGON = 0;
	public static final int CIRCLE = 1;

	private CircularLabelLayouter layouter = new CircularLabelLayouter();

	/**
	 * Constructs an empty radar axis set.
	 */
	public RadarAxisSet(RadarMapper mapper)
	{
		style.setTag("radar");
		this.mapper = mapper;
	}

	/**
	 * List of axis titles.
	 * <p/>
	 * An axis without a title is drawn without one.
	 */
	private Hashtable titles = new Hashtable();

	private final RadarMapper mapper;

	/**
	 * Number of scale levels drawn as rings: the axis scale first, then each successive sub-scale.
	 */
	private int gridDepth = 1;

	private int gridStyle;

	private boolean axisLabelsShown = true;

	/**
	 * Set the radar axis title at the specified index.
	 */

	public void setTitle(int index, String title)
	{
		titles.put(new Integer(index), title);
	}

    /**
     * Get the radar axis titles.
     */

	public String[] getTitles()
	{
        // Values and keys are walked in step over the same table, so each title lands at its own
        // index; every stored index must be less than the number of titles stored.
        ArrayList values = new ArrayList(titles.values());
        String[] titles = new String[values.size()];
        Enumeration enumeration = this.titles.keys();
		for (int j = 0; j < titles.length; j++)
            titles[((Integer)enumeration.nextElement()).intValue()] = (String)values.get(j);
        return titles;
	}

	/**
	 * Sets the radar grid depth.
	 *
	 * @param depth number of scale levels drawn as grid lines.
	 */
	public void setGridDepth(int depth)
	{
		gridDepth = depth;
	}

	/**
	 * Sets the radar grid style.
	 *
	 * @param style 0 = polygon, 1 = circle.
	 */
	public void setGridStyle(int style)
	{
		gridStyle = style;
	}

	/**
	 * Sets whether numeric labels for the axes should be displayed or not.
	 */

	public void showAxisLabels(boolean enabled)
	{
		axisLabelsShown = enabled;
	}

	/**
	 * Returns one size per axis, null where an axis has no title; RadarChart uses it to reserve
	 * the same margins draw does.
	 */
	Dimension[] measureTitles(Graphics g)
	{
		g.setFont(style.getFont("axis.title"));

		FontMetrics metrics = g.getFontMetrics();
		int axisCount = mapper.getAxisCount();

		Dimension[] dims = new Dimension[axisCount];
		for(int i = axisCount - 1; i >= 0; i--)
		{
			String title = null;
			// Polar titles are degrees: axis 2 of 8 gives 2/8*360 = 90, shown as "90".
			if(mapper instanceof RadarPolarMapper)
				title = ("" + (int) (((double) i / axisCount)* 360.0));
			else
				title = (String) titles.get(new Integer(i));

			if(title != null)
				dims[i] = measureText(title, metrics);
		}
		return dims;
	}

	public void draw(Graphics g)
	{
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints("axis"));
		Projector projector = chart().projector();
		Point center = projector.project(mapper.mapAxis(0, 0));
		int axisCount = mapper.getAxisCount();
		PolarPoint tmpPolarPoint = new PolarPoint();
		Point tmpPoint = new Point();
		int[] gridPointsX = new int[axisCount];
		int[] gridPointsY = new int[axisCount];

		int labelHSpan = 0;
		int labelVSpan = 0;
		Dimension[] dims = measureTitles(g);
		int xDiff;

		g.setFont(style.getFont("axis.title"));

		FontMetrics metrics = g.getFontMetrics();

		// Resetting to 1 makes the test projection below measure the unscaled radius; without it
		// the factor from the previous draw would compound.
		mapper.corection = 1;
		for(int i = 0; i < dims.length; i++)
		{
			if(dims[i] == null)
				continue;
			labelHSpan = Math.max(labelHSpan, dims[i].width);
			labelVSpan = Math.max(labelVSpan, dims[i].height);
		}
		// Horizontal margin is twice the widest title plus two "X" widths; vertical margin is four
		// title heights.
		xDiff = (labelHSpan + metrics.stringWidth("XX")) * 2;
		int yDiff = labelVSpan * 4;


		Dimension d = chart().getSize();
		// Example: chart 400x300, xDiff 132, yDiff 60 gives minSpan min(268, 240) = 240; a
		// projected radius of 150 gives spanH 300, so corection becomes 240/300 = 0.8.
		int minSpan = Math.min(d.width - xDiff, d.height - yDiff);
		Point sizeTesPoint = projector.project(mapper.mapAxis(0, 1));
		int spanH = (int) Math.sqrt((center.y - sizeTesPoint.y) * (center.y - sizeTesPoint.y) + (center.x - sizeTesPoint.x) * (center.x - sizeTesPoint.x)) * 2;

		if(spanH > minSpan)
		  mapper.corection = (double)minSpan / spanH;

		int minimumRadarDiameter = ((RadarChart) chart()).getMinimumRadarDiameter();

		// The minimum diameter takes precedence over fitting: with spanH 300 and corection 0.8 the
		// drawn diameter is 240, which is kept when the minimum is 40.
		if(spanH * mapper.corection < minimumRadarDiameter)
			mapper.corection = (double)minimumRadarDiameter / spanH;

		/* Draw the grid background */
		if(style.getBackground("grid") != null)
		{
			g.setColor(style.getBackground("grid"));
			Graphics2DFallback.strategy.setComposite(g, style.getComposite("grid"));

			if(gridStyle == CIRCLE)
			{
				// Projected again because corection has changed since the first test; the distance
				// is the radius, and the oval spans twice it.
				sizeTesPoint = projector.project(mapper.mapAxis(0, 1));
				int diameter = (int) Math.sqrt((center.y - sizeTesPoint.y) * (center.y - sizeTesPoint.y) + (center.x - sizeTesPoint.x) * (center.x - sizeTesPoint.x));
				g.fillOval(center.x - diameter, center.y - diameter, diameter * 2, diameter * 2);
			}
			else
			{
				for(int i = axisCount - 1; i >= 0; i--)
				{
					projector.project(mapper.mapAxis(i, 1, tmpPolarPoint), tmpPoint);
					gridPointsX[i] = tmpPoint.x;
					gridPointsY[i] = tmpPoint.y;
				}
				g.fillPolygon(gridPointsX, gridPointsY, axisCount);
			}
			Graphics2DFallback.strategy.setComposite(g, null);
		}

		g.setColor(style.getForeground("grid"));
		Graphics2DFallback.strategy.setStroke(g, style.getStroke("grid"));
		AxisScale scale = null;
		int unitToDraw = gridDepth;
		for(int j = 0; j < unitToDraw; j++)
		{
			// When a sub-scale is missing the loop stops early, so fewer levels than gridDepth may
			// be drawn.
			scale = (scale == null) ? mapper.getAxisMapper().getScale() : scale.getSubScale();
			if(scale == null)
				break;
			for(int i = 0; i < scale.getMarkCount(); i++)
			{
				// mapMark gives the mark's normalized position, used directly as the value along
				// each axis.
				double r = scale.mapMark(i);

				if(gridStyle == CIRCLE)
				{
					Point point = projector.project(mapper.mapAxis(0, r));
					int diameter = (int) Math.sqrt((center.y - point.y) * (center.y - point.y) + (center.x - point.x) * (center.x - point.x));
					g.drawOval(center.x - diameter, center.y - diameter, diameter * 2, diameter * 2);
				}
				else
				{
					// Each ring joins the same mark value on every axis, one polygon vertex per
					// axis.
					for(int k = axisCount - 1; k >= 0; k--)
					{
						projector.project(mapper.mapAxis(k, r, tmpPolarPoint), tmpPoint);
						gridPointsX[k] = tmpPoint.x;
						gridPointsY[k] = tmpPoint.y;
					}
					g.drawPolygon(gridPointsX, gridPointsY, axisCount);
				}
			}
		}

		Graphics2DFallback.strategy.setStroke(g, style.getStroke("axis"));
		g.setColor(style.getForeground("axis"));

		for(int i = axisCount - 1; i >= 0; i--)
		{
			projector.project(mapper.mapAxis(i, 1, tmpPolarPoint), tmpPoint);
			g.drawLine(center.x, center.y, tmpPoint.x, tmpPoint.y);
		}

		Label[] labels = new Label[axisCount];

		int lineHeight = 0;

		/* Draw axis labels */
		if(axisLabelsShown)

		{
			// Draw generic numbers
			scale = mapper.getAxisMapper().getScale();
			g.setFont(style.getFont("axis.label"));
			FontMetrics fm = g.getFontMetrics();
			lineHeight = fm.getHeight();

			// Numbers are drawn only along axis 0, shifted right by a quarter line height, each on
			// a filled background rectangle.
			for(int i = 0; i < scale.getMarkCount(); i++)
			{
				projector.project(mapper.mapAxis(0, scale.mapMark(i), tmpPolarPoint), tmpPoint);
				String label = scale.getLabelAt(i, chart().getLocale());
				int labelWidth = fm.stringWidth(label);
				int labelHeight = fm.getAscent();

				g.setColor(style.getBackground("axis.label"));
				g.fillRect(tmpPoint.x + fm.getHeight() / 4, tmpPoint.y + labelHeight / 2 - fm.getAscent() + fm.getDescent(), labelWidth, labelHeight);

				g.setColor(style.getForeground("axis.label"));
				g.drawString(label, tmpPoint.x + fm.getHeight() / 4, tmpPoint.y + labelHeight / 2);
			}
		}

		// Draw axis titles
		Font f = style.getFont("axis.title");
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();

		g.setColor(style.getForeground("axis.title"));
		for(int i = axisCount - 1; i >= 0; i--)
		{
			String title = null;
			if(mapper instanceof RadarPolarMapper)
				title = ("" + (int) (((double) i / axisCount)* 360.0));
			else
				title = (String) titles.get(new Integer(i));
			if(title == null)
				continue;

			// A value of 1.03 anchors the title just outside the outer ring.
			projector.project(mapper.mapAxis(i, 1.03, tmpPolarPoint), tmpPoint);

			int w = dims[i].width;
			int h = dims[i].height;

			// The title box starts centred on its anchor point.
			Rectangle area = new Rectangle(tmpPoint.x - w / 2, tmpPoint.y - h / 2, w, h);


			/* Give some extra space for horizontal axes' titles */
			int xExtra = w + fm.stringWidth("X");
			int yExtra = h;

			// Boxes right of centre move right and those left move left by half the title width
			// plus one "X", so text clears the spoke end.
			if(tmpPoint.x > center.x) area.translate(xExtra / 2, 0);
			if(tmpPoint.x < center.x) area.translate(-xExtra / 2, 0);

			// Vertical shift is applied only where the anchor lies steeper from the centre than
			// the box's extents; an axis straight up or down (horizontal offset 0) always shifts.
			if(Math.abs(tmpPoint.x - center.x) * xExtra < Math.abs(tmpPoint.y - center.y) * yExtra)
			{
				yExtra = h;
				if(tmpPoint.y > center.y) area.translate(0, yExtra / 2);
				if(tmpPoint.y < center.y) area.translate(0, -yExtra / 2);
			}

			// lineHeight is 0 when axis labels are hidden, so this lift only applies with labels
			// shown.
			if(tmpPoint.x == center.x && tmpPoint.y < center.y) area.translate(0, -lineHeight / 4);

			// The anchor is copied because tmpPoint is reused on the next iteration.
			labels[i] = new Label(title, f, area, new Point(tmpPoint), center);
		}
		// The layouter may call adjustPosition on overlapping labels, moving their bounds before
		// painting.
		layouter.layout(labels);

		for(int i = 0; i < labels.length; i++)
		{
			if(labels[i] != null)
				labels[i].paint(g);
		}
	}

    /**
     * Measure the size of a block of text allowing for newline characters.
     */

	private Dimension measureText(String s, FontMetrics fm)
	{
		if(s == null)
		{
			String[] lines = new String[0];
			return new Dimension(0, 0);
		}

		// Example: "a\r\nbc" counts 2 lines; '\n' advances the line and falls through to break,
		// '\r' is dropped, giving "a" and "bc" and height twice the font height.
		int nLines = 1;
		for(int i = 0; i < s.length(); i++)
		{
			if(s.charAt(i) == '\n')
				nLines++;
		}
		String[] lines = new String[nLines];

		for(int i = 0; i < nLines; i++)
			lines[i] = new String();

		nLines = 0;
		for(int i = 0; i < s.length(); i++)
		{
			switch(s.charAt(i))
			{
				case '\n':
					nLines++;
				case '\r':
					break;
				default:
					lines[nLines] += s.charAt(i);
			}
		}

		int width = 0;
		for(int i = 0; i < lines.length; i++)
			width = Math.max(width, fm.stringWidth(lines[i]));

		int height = fm.getHeight() * lines.length;
		return new Dimension(width, height);
	}

	public RadarMapper getMapper()
	{
		return mapper;
	}

	private class Label extends TextLabelBase implements CircularLabelLayouter.Label
	{
		Rectangle bounds;
		Point anchor;
		Point center;
		int stress;
		int strain;
		int offsetFromUpperLabel;
		int offsetFromLowerLabel;

		Label(String text, Font font, Rectangle bounds, Point anchor, Point center)
		{
			super(text, font);
			this.bounds = bounds;
			this.anchor = anchor;
			this.center = center;
			stress = 0;
			strain = 0;
			offsetFromUpperLabel = 0;
			offsetFromLowerLabel = 0;
		}

		public void paint(Graphics g)
		{
			int vAlign = 3;
			// Angle 0 means the anchor is straight below the centre (screen y grows down), 90 to
			// the right, 180 above; below-centre labels get 2, side labels 1, top labels keep 3.
			int angle = (int) getAngle();
			if(angle > -45 && angle < 45)
			{
				vAlign = 2;
			}
			if(angle > -135 && angle <= -45 || angle >= 45 && angle < 135)
			{
				vAlign = 1;
			}
			TextPainter painter = new TextPainter();
			painter.setHorizontalAlignment(1);
			painter.setVerticalAlignment(vAlign);

			drawText(g, bounds, painter);
		}

		public double getAngle()
		{
			// atan2 takes the x difference first, so angles are measured from the downward
			// vertical; the result is truncated to whole degrees.
			return (int) (Math.atan2(anchor.x - center.x, anchor.y - center.y) * 360 / Math.PI / 2);
		}

		public int getStress()
		{
			return stress;
		}

		public int getStrain()
		{
			return strain;
		}

		public boolean intersects(CircularLabelLayouter.Label label)
		{
			return bounds.intersects(((Label) label).bounds);
		}

		public void adjustPosition(CircularLabelLayouter.Label label)
		{
			Label b = (Label) label;
			int dy;
			// Labels above the centre are pushed up and those below pushed down, so overlaps
			// resolve away from the radar.
			if(anchor.y < center.y)
			{
				// place this label directly above the other one
				int offset = bounds.y - b.bounds.y;
				// Example: this y 50 height 20, other y 45 gives offset 5, dy 25, new y 25, so its
				// bottom meets the other's top at 45.
				dy = offset + bounds.height;
				bounds.y -= dy;
			}
			else
			{
				// place this label directly below the other one
				int offset = b.bounds.y + b.bounds.height - bounds.y;
				dy = offset;
				bounds.y += dy;
			}
		}

		// horizontal distance of the anchor from the center
		public int xOffsetFromCenter()
		{
			return anchor.x - center.x;
		}

		public void findStrain()
		{
		}

		public int findOffsetFromLabel(CircularLabelLayouter.Label upperLabel)
		{
			Label b = (Label) upperLabel;
			// Gap to the upper label: vertical distance between tops minus this label's height,
			// negative when they overlap; stored as offsetFromLowerLabel.
			offsetFromLowerLabel = Math.abs(bounds.y - b.bounds.y) - bounds.height;
			return offsetFromLowerLabel;
		}

		//distance between label and chart border from top
		public int yOffset()
		{
			return bounds.y;
		}

		public int move(int shift, CircularLabelLayouter.Label lowerLabel)
		{
			return 0;
		}

		public void setOffsetFromUpperLabel(int a)
		{
			offsetFromUpperLabel = a;
		}

		public void findOffsetFromUpperBound()
		{
		}

		public void findOffsetFromLowerBound()
		{
		}

		public int getOffsetFromUpperLabel()
		{
			return offsetFromUpperLabel;
		}

		public int getOffsetFromLowerLabel()
		{
			return offsetFromLowerLabel;
		}
	}
}
