/*
 * Draws line series with each value replaced by its share of the topmost stacked model's value at
 * the same index. drawLine rebuilds percentageModel from the current model, installs it as model,
 * and then hands over to the inherited line drawing. A stacked model keeps its bottom and stacked
 * layers, each converted to shares, and the key column is copied unchanged.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Draws line series in 100% scale, dividing each value by the top stacked model.
 */
public class PercentageAreaLineStrategy<ChartProjector extends Projector> extends LineStrategy<ChartProjector> {

	private static final long serialVersionUID = 4354066281310390734L;

	StackedDataModel topmodel;
	ArrayDataModel percentageModel;

	private Double[] tempValues;

	private Object[] tempKeys;

	/**
	 * Finds top model that contains sum of the all observed models
	 */
	private void getTopModel() {
		if (model instanceof StackedDataModel) {
			topmodel = ((StackedDataModel) model);
			while (topmodel.getTopModel() != null) {
				topmodel = topmodel.getTopModel();
			}
		}
	}

	private static double percentage(double value, double total) {
		// Example: 30 of 120 gives 0.25, and a total of 0 gives 0 instead of infinity or NaN.
		return total == 0 ? 0 : value / total;
	}

	protected void calculatePercentageValues() {
		// After drawLine installs percentageModel as model, later calls return here until another
		// model is set.
		if (this.model.equals(percentageModel)) {
			return;
		}
		int pointCount = this.model.getPointCount();

		// create arrays
		if (tempKeys == null || tempKeys.length != pointCount) {
			tempKeys = new Object[pointCount];
		}
		if (tempValues == null || tempValues.length != pointCount) {
			tempValues = new Double[pointCount];
		}

		if (this.model instanceof StackedDataModel) {
			getTopModel();
			ChartDataModel bottomModel = null;
			if (isStacked()) {
				ArrayDataModel bottomArray = ((StackedDataModel) this.model).getBottomModel().castToArray();
				for (int i = 0; i < bottomArray.getPointCount(); i++) {
					// Each value is divided by the top model's value at the same index. A zero
					// total gives a zero share.
					tempValues[i] = percentage(((Double) bottomArray.getValueAt(DataColumnType.VALUE, i)).doubleValue(), ((Double) topmodel.getValueAt(DataColumnType.VALUE, i)).doubleValue());
					tempKeys[i] = bottomArray.getValueAt(DataColumnType.KEY, i);
				}

				ArrayList<Object[]> columns = new ArrayList<>();
				columns.add(tempKeys);
				columns.add(tempValues);

				bottomModel = new ChartDataModel(columns);
			}

			ArrayDataModel modelArray = ((StackedDataModel) this.model).getModel().castToArray();
			for (int i = 0; i < modelArray.getPointCount(); i++) {
				tempValues[i] = percentage(((Double) modelArray.getValueAt(DataColumnType.VALUE, i)).doubleValue(), ((Double) topmodel.getValueAt(DataColumnType.VALUE, i)).doubleValue());
				tempKeys[i] = modelArray.getValueAt(DataColumnType.KEY, i);
			}

			ArrayList<Object[]> columns = new ArrayList<>();
			columns.add(tempKeys);
			columns.add(tempValues);

			ChartDataModel percentageData = new ChartDataModel(columns);

			if (isStacked()) {
				// The converted bottom layer becomes the base of a new stack with the converted
				// current layer on top.
				percentageModel = new StackedDataModel(bottomModel).setStackedModel(percentageData);
			} else {
				percentageModel = new StackedDataModel(percentageData);
			}

		} else {
			for (int i = 0; i < this.model.getPointCount(); i++) {
				// A plain model divides each value by itself without the zero guard, so a zero
				// value gives NaN, and nothing here rejects it.
				tempValues[i] = ((Double) this.model.getValueAt(DataColumnType.VALUE, i)).doubleValue() / ((Double) this.model.getValueAt(DataColumnType.VALUE, i)).doubleValue();
				tempKeys[i] = this.model.getValueAt(DataColumnType.KEY, i);
			}

			ArrayList<Object[]> columns = new ArrayList<>();
			columns.add(tempKeys);
			columns.add(tempValues);

			percentageModel = new ChartDataModel(columns);
		}
	}

	@Override
	protected void drawLine(AbstractGraphics g, AbstractLineSeries<ChartProjector> series) {
		calculatePercentageValues();
		// Replacing model before delegating makes the inherited drawing use the shares.
		model = percentageModel;
		super.drawLine(g, series);
	}

	@Override
	public ArrayDataModel getModel() {
		// Null until drawLine first runs.
		return percentageModel;
	}
}
