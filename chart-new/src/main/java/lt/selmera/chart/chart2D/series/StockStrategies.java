package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.chart2D.engine.Projector2D;

/**
 * The ways a stock series can be drawn: high-low bars, with close, with open and close, or candles.
 */
public enum StockStrategies {
	QUOTE_HL_STRATEGY, QUOTE_HLC_STRATEGY, QUOTE_OHLC_STRATEGY, QUOTE_CANDLE_STRATEGY;

	public AbstractQuoteStrategy<Projector2D> getStrategy() {
		switch (this) {
		case QUOTE_HLC_STRATEGY:
			return new QuoteHLCStrategy<Projector2D>();
		case QUOTE_OHLC_STRATEGY:
			return new QuoteOHLCStrategy();
		case QUOTE_CANDLE_STRATEGY:
			return new QuoteCandleStrategy<Projector2D>();
		default:
			return new QuoteHLStrategy<Projector2D>();
		}
	}
}
