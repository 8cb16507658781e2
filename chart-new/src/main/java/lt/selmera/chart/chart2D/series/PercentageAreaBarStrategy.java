/*
 * Draws bars with each value replaced by its share of a total. Each drawPrimitive call builds
 * percentageModel from the current model, swapping the key and value columns for horizontal bars,
 * and installs it as model before the inherited drawing runs. For a stacked model, each value, and
 * each value of the bottom model when one exists, is divided by the value at the same index in the
 * topmost model. The results are rebuilt into a stacked model of the same shape. A result that is
 * null, NaN or infinite stops drawing with an IllegalArgumentException.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Draws bar series in 100% scale (i.e. series sum is considered to be 100%).
 */
public class PercentageAreaBarStrategy<ChartProjector extends Projector> extends BarStrategy {

	private static final long serialVersionUID = 8892656415593054490L;
	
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

	private void calculatePercentageValues() {
		DataColumnType keyType, valueType;
		switch (orientation) {
			case HORIZONTAL:
				keyType = DataColumnType.VALUE;
				valueType = DataColumnType.KEY;
				break;
			default:
				keyType = DataColumnType.KEY;
				valueType = DataColumnType.VALUE;
				break;
		}

		// Once drawPrimitive has installed percentageModel as model, later calls return here, so
		// the shares are computed once until a different model is set.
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
					// Example: 30 over a top value of 120 gives 0.25, while a top value of 0 gives
					// infinity or NaN, which validateValue rejects. The casts require Double
					// values here.
					tempValues[i] = ((Double) bottomArray.getValueAt(valueType, i)).doubleValue() / ((Double) topmodel.getValueAt(valueType, i)).doubleValue();
					tempKeys[i] = bottomArray.getValueAt(keyType, i);
					validateValue( tempValues[i] );
				}

				ArrayList<Object[]> columns = new ArrayList<>();
				columns.add(tempKeys);
				columns.add(tempValues);

				bottomModel = new ChartDataModel(new DataColumnType[] {keyType, valueType}, columns);
			}

			ArrayDataModel modelArray = ((StackedDataModel) this.model).getModel().castToArray();
			for (int i = 0; i < modelArray.getPointCount(); i++) {
				tempValues[i] = ((Double) modelArray.getValueAt(valueType, i)).doubleValue() / ((Double) topmodel.getValueAt(valueType, i)).doubleValue();
				tempKeys[i] = modelArray.getValueAt(keyType, i);
				validateValue( tempValues[i] );
			}

			ArrayList<Object[]> columns = new ArrayList<>();
			columns.add(tempKeys);
			columns.add(tempValues);

			ChartDataModel percentageData = new ChartDataModel(new DataColumnType[] {keyType, valueType}, columns);

			if (isStacked()) {
				// The bottom shares become the base of a new stack with the current shares stacked
				// on top, keeping the original layering.
				percentageModel = new StackedDataModel(bottomModel, keyType).setStackedModel(percentageData);
			} else {
				percentageModel = new StackedDataModel(percentageData);
			}

		} else {
			for (int i = 0; i < this.model.getPointCount(); i++) {
				// For a plain model each value is divided by itself, so a zero value yields NaN
				// and is rejected.
				tempValues[i] = ((Number) this.model.getValueAt(valueType, i)).doubleValue() / ((Number) this.model.getValueAt(valueType, i)).doubleValue();
				tempKeys[i] = this.model.getValueAt(keyType, i);
				validateValue( tempValues[i] );
			}

			ArrayList<Object[]> columns = new ArrayList<>();
			columns.add(tempKeys);
			columns.add(tempValues);

			percentageModel = new ChartDataModel(new DataColumnType[] {keyType, valueType}, columns);
		}
	}

	@Override
	public void drawPrimitive( AbstractGraphics g, int index, Projector p, HotSpotMap hotSpotMap, boolean highlighted, 
					Object group, AbstractBarSeries series) {

		calculatePercentageValues();
		// The model field is replaced before delegating, so both the inherited drawing and
		// isStacked see the percentage data from here on.
		model = percentageModel;
		
		super.drawPrimitive( g, index, p, hotSpotMap, highlighted, group, series);
	}

	protected boolean isStacked() {
		return model instanceof StackedDataModel && ((StackedDataModel) model).getBottomModel() != null;
	}

	@Override
	public ArrayDataModel getModel() {
		// Stays null until the first drawPrimitive call builds the percentage data.
		return percentageModel;
	}
	
	private void validateValue(Object value) {
		// Only Double values are checked for NaN or infinity; a null value is rejected separately
		// below.
		if( value instanceof Double ){
			Double doubleValue = (Double) value;
			if( doubleValue.isInfinite() || doubleValue.isNaN() ){
				throw new IllegalArgumentException("DataModel can not containt NaN of infinity values");
			}
		}
		
		if( value == null ){
			throw new IllegalArgumentException("DataModel can not containt NaN of infinity values");
		}
	}
}
