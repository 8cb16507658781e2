package lt.selmera.chart.engine;

import java.io.Serializable;

/**
 * One line of a legend: a symbol, a label (and an optional label at its end) and the entity it stands for.
 */
public class LegendEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String label;
	private final String endLabel;
	private final LegendSymbol symbol;
	private ChartEntity referencedEntity;

	public LegendEntry(String label, LegendSymbol symbol) {
		this(label, null, symbol);
	}

	public LegendEntry(String label, String endLabel, LegendSymbol symbol) {
		this.label = label;
		this.endLabel = endLabel;
		this.symbol = symbol;
	}

	public String getLabel() {
		return label;
	}

	public String getEndLabel() {
		return endLabel;
	}

	public LegendSymbol getSymbol() {
		return symbol;
	}

	public ChartEntity getReferencedEntity() {
		return referencedEntity;
	}

	public void setReferencedEntity(ChartEntity referencedEntity) {
		this.referencedEntity = referencedEntity;
	}
}
