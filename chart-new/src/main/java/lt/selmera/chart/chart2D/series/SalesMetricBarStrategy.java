/*
 * Draws a sales-metric bar for each data point. Three stacked background segments end at EXTRA,
 * EXTRA2 and EXTRA3. A narrower reference bar reaches VALUE, and an optional thin tick marks
 * EXTENT. An undrawn rectangle from zero to VALUE is registered as the point's hotspot and chart
 * object. One Bar2D and the caller's Style are reused and re-coloured for each segment, so the
 * order of setBackground and draw calls decides the colours.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.android.stubs.java.awt.BasicStroke;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.math.geom.Primitive;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;

public class SalesMetricBarStrategy<ChartProjector extends Projector> extends AbstractLineStrategy<ChartProjector> {
	private static final long serialVersionUID = 144193032348587972L;

	/**
	 * Index 0 colours the tall segment, 1 the short segment and 2 the bottom segment. Index 3
	 * colours both the reference bar and the EXTENT tick.
	 */
	protected Color colorPalette[] = new Color[]{new Color(165, 165, 165), new Color(200, 200, 200), new Color(233, 233, 233), new Color(31, 31, 31)};
	protected double barSpacing = .5;
	protected double valueBarScale = .5;
	protected Orientation orientation = Orientation.VERTICAL;

	public void setPalette(Color colorPalette[]) {
		// Arrays whose length differs from the current palette (4 by default) are ignored, and the
		// old palette is kept.
		if (colorPalette.length == this.colorPalette.length) {
			this.colorPalette = colorPalette;
		}
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * This is the fraction of the axis left empty between bars. With 0.5 and 5 points, each bar is
	 * (1 - 0.5) / 5 = 0.1 wide in mapped units.
	 */
	public void setBarSpacing(double percent) {
		this.barSpacing = percent;
	}

	public void setValueBarScale(double scale) {
		// Clamped to the range 0.01 to 1. For example, 2 becomes 1 and 0 becomes 0.01.
		this.valueBarScale = Math.max(Math.min(scale, 1), 0.01);
	}

	public SalesMetricBarStrategy() {
		super();
	}

	public SalesMetricBarStrategy(Color colorPalette[], Orientation orientation) {
		setPalette(colorPalette);
		setOrientation(orientation);
	}

	@Override
	public void dispose() {}

	@Override
	public void draw(AbstractGraphics canvas, ChartProjector projector, PlaneMapper mapper, HotSpotMap hotSpotMap,
			boolean fill, Style s, Object inData, AbstractLineSeries<ChartProjector> lineSeries) {
		// The base strategy draws first, so these bars are painted over its output.
		super.draw(canvas, projector, mapper, hotSpotMap, fill, s, inData, lineSeries);
		Bar2D bar = new Bar2D();

		// This is the caller's Style object, not a copy. The stroke, foreground and background set
		// below remain on it after draw returns.
		Style style = s;
		style.setStroke(new BasicStroke(1f));
		PaintMode fillOutlineMode = PaintMode.FILL_PAINT;
		int maxModel = model.getPointCount();
		double min = 0;
		// Width is shared equally among all points. With no points the loop never runs.
		double barFullWidth = (1.0 - barSpacing) / maxModel;
		double barHalfWidth = barFullWidth / 2;
		if (orientation == Orientation.VERTICAL) {
				for (int i = 0; i < maxModel; i++) {
					boolean hasDotPlusBar = model.getValueAt(DataColumnType.EXTENT, i) != null;
					double xPos = xMapper.map(model.getValueAt(DataColumnType.KEY, i));
					double refBarPos = yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
					// min is only a placeholder here. dotPos is read only when EXTENT is present.
					double dotPos = hasDotPlusBar ? yMapper.map(model.getValueAt(DataColumnType.EXTENT, i)) : min;
					double tallBarPos = yMapper.map(model.getValueAt(DataColumnType.EXTRA, i));
					double shortBarPos = yMapper.map(model.getValueAt(DataColumnType.EXTRA2, i));
					double bottomBarPos = yMapper.map(model.getValueAt(DataColumnType.EXTRA3, i));

					// --- tall bar
					style.setForeground(null);
					style.setBackground(colorPalette[0]);
					// The three segments are chained. Each one starts where the previous one
					// ended: 0 to EXTRA, EXTRA to EXTRA2, then EXTRA2 to EXTRA3.
					bar.setBounds(xPos - barHalfWidth, min, barFullWidth, tallBarPos - min);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					// --- short bar
					style.setBackground(colorPalette[1]);
					bar.setBounds(xPos - barHalfWidth, tallBarPos, barFullWidth, shortBarPos - tallBarPos);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					// --- bottom bar
					style.setBackground(colorPalette[2]);
					bar.setBounds(xPos - barHalfWidth, shortBarPos, barFullWidth, bottomBarPos - shortBarPos);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					// --- reference value bar
					style.setBackground(colorPalette[3]);
					// The reference bar is centred on the key and scaled down. With a full width
					// of 0.1 and a scale of 0.5, it is 0.05 wide and starts 0.025 left of xPos.
					double offset = (barFullWidth * valueBarScale) / 2;
					bar.setBounds(xPos - offset, 0, (barFullWidth * valueBarScale), refBarPos);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					if (hasDotPlusBar) {
						// The tick reaches 0.01 past each side of the bar and is 0.01 thick,
						// centred on EXTENT. It reuses palette colour 3, still set from the
						// reference bar.
						double dotLength = 0.01;
						double dotThickness = 0.005;
						bar.setBounds(xPos - barHalfWidth - dotLength, dotPos - dotThickness, barFullWidth + 2 * dotLength, 2 * dotThickness);
						bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);
					}

					// --- hotspot bar
					bar.setBounds(xPos - barFullWidth / 2, min, barFullWidth, refBarPos - min);
					Primitive drawnShape = bar.getShape();
					if (!(hotSpotMap instanceof NullHotSpotMap)) {
						hotSpotMap.mapEntity(new IndexedChartElementEntity(lineSeries, metaModel, model, i), drawnShape);
					}
					ChartObjectsMap chartObjectsMap = lineSeries.getChart().container().getChartObjectsMap();
					chartObjectsMap.mapChartObject(lineSeries, SeriesPaintTags.DEFAULT, drawnShape);
					if (StyleUtils.isFocused(i, style)) {
						chartObjectsMap.mapChartObject(lineSeries, SeriesPaintTags.FOCUS, drawnShape);
					}
				}
		} else {
				// Mirrors the vertical branch with the axes swapped. KEY is placed on y, and all
				// values are mapped along x.
				for (int i = 0; i < maxModel; i++) {
					boolean hasDotPlusBar = model.getValueAt(DataColumnType.EXTENT, i) != null;
					double yPos = yMapper.map(model.getValueAt(DataColumnType.KEY, i));
					double refBarPos = xMapper.map(model.getValueAt(DataColumnType.VALUE, i));
					double dotPos = hasDotPlusBar ? xMapper.map(model.getValueAt(DataColumnType.EXTENT, i)) : min;
					double tallBarPos = xMapper.map(model.getValueAt(DataColumnType.EXTRA, i));
					double shortBarPos = xMapper.map(model.getValueAt(DataColumnType.EXTRA2, i));
					double bottomBarPos = xMapper.map(model.getValueAt(DataColumnType.EXTRA3, i));

					// --- tall bar
					style.setForeground(null);
					style.setBackground(colorPalette[0]);
					bar.setBounds(min, yPos - barHalfWidth, tallBarPos - min, barFullWidth);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					// --- short bar
					style.setBackground(colorPalette[1]);
					bar.setBounds(tallBarPos, yPos - barHalfWidth, shortBarPos - tallBarPos, barFullWidth);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					// --- bottom bar
					style.setBackground(colorPalette[2]);
					bar.setBounds(shortBarPos, yPos - barHalfWidth, bottomBarPos - shortBarPos, barFullWidth);
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					// --- reference value bar
					style.setBackground(colorPalette[3]);
					double offset = (barFullWidth * valueBarScale) / 2;
					bar.setBounds(0, yPos - offset, refBarPos, (barFullWidth * valueBarScale));
					bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);

					if (hasDotPlusBar) {
						double dotLength = 0.01;
						double dotThickness = 0.005;
						bar.setBounds(dotPos - dotThickness, yPos - barHalfWidth - dotLength, 2 * dotThickness, barFullWidth + 2 * dotLength);
						bar.draw(i, canvas, projector, mapper, style, fillOutlineMode);
					}

					// --- hotspot bar
					bar.setBounds(min, yPos - barFullWidth / 2, refBarPos - min, barFullWidth);
					hotSpotMap.mapEntity(new IndexedChartElementEntity(lineSeries, metaModel, model, i), bar.getShape());
					ChartObjectsMap chartObjectsMap = lineSeries.getChart().container().getChartObjectsMap();
					chartObjectsMap.mapChartObject(lineSeries, SeriesPaintTags.DEFAULT, bar.getShape());
					if (StyleUtils.isFocused(i, style)) {
						chartObjectsMap.mapChartObject(lineSeries, SeriesPaintTags.FOCUS, bar.getShape());
					}
				}
		}
	}
}
