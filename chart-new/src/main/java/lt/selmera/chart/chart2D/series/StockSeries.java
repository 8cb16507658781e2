/*
 * Draws a stock series by handing all painting to a quote strategy kept in the series style under
 * the "strategy" key. The constructor installs a default strategy, and setStrategy replaces it.
 * Axis ranges come from that strategy's min/max table for each column type, not from scanning the
 * data model. The legend is either one ordinary entry or a rise/down pair, depending on whether
 * setNames was given a non-empty name. The plane mapper given to, or created by, the constructor
 * is passed to the strategy on every draw.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendStockSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

public class StockSeries extends MarkerDecorableSeries<StockSeriesPaintTags, Projector2D> {
	private static final long serialVersionUID = -6581195131590448735L;
	private String seriesRiseName = "", seriesDownName = "";
	protected PlaneMapper mapper;

	public StockSeries(DataModel dm, MetaDataModel mdm, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		super(dm, mdm, xMapper, yMapper);
		style.setTag("stock");
		// The "strategy" entry must exist before draw, getStrategy, getMaxValue or getMinValue
		// run, because each of them reads it from the style and uses it without a null check.
		style.setObject("strategy", StockStrategies.QUOTE_HL_STRATEGY.getStrategy());
		this.mapper = mapper;
		// Clears any label-specific foreground, then gives the main foreground the series colour
		// only when the style has none, so a colour already set in the style is kept.
		style.setForeground("label", null);
		if (style.getForeground() == null) {
			style.setForeground(getSeriesColor());
		}
		// This overridable method is called from the constructor, so a subclass override runs
		// before that subclass's own field initializers.
		initLegendSymbol();
	}

	public StockSeries(ArrayDataModel adm, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		this(adm, null, mapper, xMapper, yMapper);
	}

	public StockSeries(ArrayDataModel adm, AxisMapper xMapper, AxisMapper yMapper) {
		this(adm, null, new PlaneMapper2D(), xMapper, yMapper);
	}

	public StockSeries(ArrayDataModel adm, MetaDataModel mdm, AxisMapper xMapper, AxisMapper yMapper) {
		this(adm, mdm, new PlaneMapper2D(), xMapper, yMapper);
	}

	protected void initLegendSymbol() {
		// Symbol index 0 is the single combined legend symbol; createLegendEntries uses indices 1
		// and 2 for the rise and down entries.
		symbol = new LegendStockSymbol(style, 0);
	}

	@Override
	public void draw(AbstractGraphics g) {
		// Base series drawing runs first, so whatever it paints lies under the strategy's quote
		// shapes.
		super.draw(g);
		@SuppressWarnings("unchecked") final AbstractQuoteStrategy<Projector2D> strategy = (AbstractQuoteStrategy<Projector2D>) style
				.getObject("strategy");
		final HotSpotMap hsm = getChart().container().getHotSpotMap();
		// The series itself and baseValue are passed so the strategy can read the data and the
		// base level; hot spots go into the container's shared map.
		strategy.draw(g, getProjector(), mapper, hsm, style, baseValue, this);
	}

	@Override
	public ArrayList<ArrayList<MarkerConstraints>> getMarkerConstraints() {
		// A fresh empty list each time, so this series contributes no marker constraints.
		return new ArrayList<ArrayList<MarkerConstraints>>();
	}

	/**
	 * Sets the strategy for this series
	 * 
	 * @param strategy
	 *            the strategy
	 */
	public void setStrategy(StockStrategies strategy) {
		style.setObject("strategy", strategy.getStrategy());
	}

	/**
	 * @return the strategy that is linked to this series
	 */
	@SuppressWarnings("unchecked")
	public AbstractQuoteStrategy<Projector2D> getStrategy() {
		return (AbstractQuoteStrategy<Projector2D>) style.getObject("strategy");
	}

	@Override
	public boolean getShowNullValues() { return false; }
	
	@Override
	public Object getMaxValue(DataColumnType ct) {
		// If the strategy's table has no entry for this column type, null is returned instead of a
		// value.
		MinMaxValues mm = getStrategy().getMinMaxValues().get(ct);
		return mm != null ? mm.getMax() : null;
	}

	@Override
	public Object getMinValue(DataColumnType ct) {
		MinMaxValues mm = getStrategy().getMinMaxValues().get(ct);
		return mm != null ? mm.getMin() : null;
	}

	@Override
	public LegendEntry[] createLegendEntries() {
		// A hidden legend yields null, not an empty array.
		if (!showLegend) { return null; }

		final LegendEntry[] ret;
		// Only when both names are empty does a single standard entry appear; with rise "Up" and
		// down "" the else branch still builds two entries, one of them unlabeled.
		if (seriesRiseName.length() == 0 && seriesDownName.length() == 0) {
			final LegendEntry le = createLegendEntry();
			if (le == null) {
				ret = null;
			} else {
				ret = new LegendEntry[] { le };
			}
		} else {
			ret = new LegendEntry[2];
			// The symbol field is overwritten twice, so after this call it holds the index-2
			// (down) symbol rather than the index-0 one.
			symbol = new LegendStockSymbol(style, 1);
			ret[0] = new LegendEntry(seriesRiseName, symbol);
			symbol = new LegendStockSymbol(style, 2);
			ret[1] = new LegendEntry(seriesDownName, symbol);
		}
		return ret;
	}

	/**
	 * Sets different legend entries for close values that make the price rise > open and down < open.
	 * 
	 * @param rise
	 *            the name for rising values.
	 * @param down
	 *            the name for falling values.
	 */
	public void setNames(final String rise, final String down) {
		// Null is stored as "" so the length checks in createLegendEntries never meet a null.
		if (rise == null) { this.seriesRiseName = ""; } else { this.seriesRiseName = rise; }
		if (down == null) { this.seriesDownName = ""; } else { this.seriesDownName = down; }
	}
}
