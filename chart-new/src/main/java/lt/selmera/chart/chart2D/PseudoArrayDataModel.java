/*
 * Presents a wrapped ArrayDataModel to chart code, returning stored values where they exist and
 * estimating missing ones by linear interpolation between the nearest complete neighbouring
 * points. The interpolation is done in the mapped space of the two AxisMappers and the result is
 * mapped back. getValueAt asks containsNulls whether a point needs an estimate, then either
 * delegates to the model or calls calculateNullValue. For a StackedDataModel, calculateNullValue
 * climbs from the bottom layer up to this one, summing each layer's real or interpolated
 * contribution; for any other model it calls calculateNullPointValue directly. The constructor
 * registers this instance as a listener on the model, and dispose detaches it.
 */
package lt.selmera.chart.chart2D;

import java.io.Serializable;

import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.ChartDataModelListener;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.StackedDataModel;

/**
 * Wraps an array data model and estimates values for points whose values are
 * null.
 */
public class PseudoArrayDataModel implements ChartDataModelListener,
		Serializable {

	private static final long serialVersionUID = -7078992795071298387L;

	/**
	 * These mappers turn raw keys and values into doubles so that interpolation is linear in axis
	 * space; mapBack turns the result back into a raw value.
	 */
	protected AxisMapper xMapper;
	protected AxisMapper yMapper;
	protected ArrayDataModel model;

	public PseudoArrayDataModel(ArrayDataModel model, AxisMapper xMapper,
			AxisMapper yMapper) {
		this.model = model;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		// The listener registration lasts until dispose removes it.
		this.model.addListener(this);
	}

	/**
	 * After this call the model field is null, so none of the value methods can be used on this
	 * instance again.
	 */
	public void dispose() {
		xMapper = null;
		yMapper = null;
		if (model != null)
			model.removeListener(this);
		model = null;
	}

	/**
	 * Detaches the listener when dispose was never called explicitly.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Nothing is cached from the model, so change events need no handling.
	 */
	public void modelChanged(DataModelChangeEvent event) {
	}

	/**
	 * True when the point has neither key nor value; for a stacked model, true when any layer from
	 * the bottom up to this one lacks both. When Chart2D.mode is nonzero, control leaves the
	 * labelled block and false is returned.
	 */
	public boolean isValueNull(int pointIndex) {
		evaluation:
		{
			if (model instanceof StackedDataModel) {
				StackedDataModel pair = (StackedDataModel) model;
				// Descending to the bottom layer first lets the upward walk visit every layer
				// beneath this one.
				while (pair.getBottomModel() != null) {
					pair = pair.getBottomModel();
					if (Chart2D.mode != 0)
						break evaluation;
				}
				while (pair != null) {
					if (pair.getValueAt(DataColumnType.KEY, pointIndex) == null
							&& pair.getValueAt(DataColumnType.VALUE, pointIndex) == null)
						return true;
					// Stopping at this model keeps layers stacked above it out of the check.
					if (model.equals(pair))
						break;
					pair = pair.getTopModel();
					if (Chart2D.mode != 0)
						break evaluation;
				}
				return false;
			} else {
				return model.getValueAt(DataColumnType.KEY, pointIndex) == null
						&& model.getValueAt(DataColumnType.VALUE, pointIndex) == null;
			}
		}
		return false;
	}

	public Object getValueAt(DataColumnType column, int pointIndex) {
		if (containsNulls(column, pointIndex)) {
			return calculateNullValue(model, column, pointIndex);
		} else {
			return model.getValueAt(column, pointIndex);
		}
	}

	/**
	 * For a stacked model, this adds up every layer from the bottom up to this one. Each layer
	 * contributes its own value, or an estimate where that value is missing. For example, a bottom
	 * layer with value 2 and a gap in this layer estimated at 4 gives 6. The method returns null
	 * as soon as any layer's gap cannot be estimated.
	 */
	public Object calculateNullValue(ArrayDataModel model,
			DataColumnType column, int index) {
		if (model instanceof StackedDataModel) {
			Double nullvalue = new Double(0);
			StackedDataModel pair = (StackedDataModel) model;
			while (pair.getBottomModel() != null) {
				pair = pair.getBottomModel();
				if (Chart2D.mode != 0)
					return nullvalue;
			}
			while (pair != null) {
				Object value = pair.getValueAt(column, index);
				if (value != null) {
					// Adds the layer's own unstacked value, read from its underlying model, not
					// the stacked total.
					nullvalue += ((Number) pair.getModel().castToArray()
							.getValueAt(column, index)).doubleValue();
				}
				if (value == null || Chart2D.mode != 0) {
					// The gap is estimated from that layer's own data, so that layer's
					// neighbouring points decide the estimate.
					Object nullpointvalue = calculateNullPointValue(pair
							.getModel().castToArray(), index);
					if (nullpointvalue == null) {
						return null;
					} else {
						nullvalue += ((Number) nullpointvalue).doubleValue();
					}
					if (Chart2D.mode != 0)
						return null;
				}

				if (model.equals(pair))
					break;
				pair = pair.getTopModel();
				if (Chart2D.mode != 0)
					break;
			}
			return nullvalue;
		} else {
			return calculateNullPointValue(model, index);
		}
	}

	/**
	 * Reports whether the column value is null. For a stacked model, it checks the underlying data
	 * of this layer and every layer below it, walking downward. When Chart2D.mode is nonzero, only
	 * this layer is checked before falling through to the check on the model's own value.
	 */
	public boolean containsNulls(DataColumnType column, int index) {
		evaluation: {
			if (model instanceof StackedDataModel) {
				StackedDataModel pair = (StackedDataModel) model;
				while (pair != null) {
					if (pair.getModel().castToArray().getValueAt(column, index) == null) {
						return true;
					}
					pair = pair.getBottomModel();
					if (Chart2D.mode != 0)
						break evaluation;
				}
				return false;
			}
		}
		if (model.getValueAt(column, index) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an estimate of whichever of key or value is missing at index, or null. Both searches
	 * stop at the first point that has both key and value. The defaults (last index for
	 * prevkeyindex, 0 for nextkeyindex) make "prevkeyindex >= index" mean there is no complete
	 * point before, and "index >= nextkeyindex" mean there is none after.
	 */
	public Object calculateNullPointValue(ArrayDataModel model, int index) {
		int maxindex = model.getPointCount();
		// nearest point before index with both key and value
		int prevkeyindex = maxindex - 1;
		for (int i = index - 1; i >= 0; i--) {
			if (getX(model, i) != null && getY(model, i) != null) {
				prevkeyindex = i;
				break;
			}
			if (Chart2D.mode != 0)
				break;
		}
		// nearest point after index with both key and value
		int nextkeyindex = 0;
		for (int i = index + 1; i < maxindex; i++) {
			if (getX(model, i) != null && getY(model, i) != null) {
				nextkeyindex = i;
				break;
			}
			if (Chart2D.mode != 0)
				break;
		}
		Object nextkey = getX(model, nextkeyindex);
		Object nextvalue = getY(model, nextkeyindex);
		Object prevkey = getX(model, prevkeyindex);
		Object prevvalue = getY(model, prevkeyindex);

		// A missing key can only be interpolated when there are complete neighbours on both sides.
		if (getX(model, index) == null
				&& (prevkeyindex >= index || index >= nextkeyindex)) {
			return null;
		}
		// A missing value at either end of the data copies its single neighbour: the next value
		// when there is no complete point before, the previous value when there is none after.
		if (getY(model, index) == null
				&& (prevkeyindex >= index || index >= nextkeyindex)) {
			if (prevkeyindex >= index && index < nextkeyindex) {
				return nextvalue;
			} else if (prevkeyindex < index && index >= nextkeyindex) {
				return prevvalue;
			} else {
				return null;
			}
		}
		if (prevkeyindex < index && index < nextkeyindex) {
			if (nextvalue != null && prevvalue != null && nextkey != null
					&& prevkey != null) {
				// With both key and value missing there is no coordinate to interpolate along.
				if (getX(model, index) == null && getY(model, index) == null)
					return null;
				// Example: previous point mapped to (0.1, 0.2), next to (0.5, 0.6), and this key
				// mapped to 0.3 give (0.4 / 0.4) × 0.2 + 0.2 = 0.4.
				if (getY(model, index) == null) {
					// calculate value Y
					double result = (yMapper.map(nextvalue) - yMapper
							.map(prevvalue))
							/ (xMapper.map(nextkey) - xMapper
									.map(prevkey))
							* (xMapper.map(getX(model, index)) - xMapper
									.map(prevkey))
							+ yMapper.map(prevvalue);
					// Only a result lying between the two neighbours' mapped values, in either
					// direction, is accepted; otherwise control falls through to null.
					if ((yMapper.map(prevvalue) >= result && result >= yMapper
							.map(nextvalue))
							|| (yMapper.map(prevvalue) <= result && result <= yMapper
									.map(nextvalue)))
						return yMapper.mapBack(result);
				} else {
					// calculate value X
					double result = (xMapper.map(nextkey) - xMapper
							.map(prevkey))
							/ (yMapper.map(nextvalue) - yMapper
									.map(prevvalue))
							* (yMapper.map(getY(model, index)) - yMapper
									.map(prevvalue))
							+ xMapper.map(prevkey);
					// The same bounds check applies to the interpolated key, so a value outside
					// its neighbours' range yields null.
					if ((xMapper.map(prevkey) >= result && result >= xMapper
							.map(nextkey))
							|| (xMapper.map(prevkey) <= result && result <= xMapper
									.map(nextkey)))
						return xMapper.mapBack(result);
				}
			}
		}
		return null;
	}

	protected Object getX(ArrayDataModel model, int pointIndex) {
		return model.getValueAt(DataColumnType.KEY, pointIndex);
	}

	protected Object getY(ArrayDataModel model, int pointIndex) {
		return model.getValueAt(DataColumnType.VALUE, pointIndex);
	}

	/**
	 * Each call builds a new wrapper that registers itself on the bottom layer, so the caller owns
	 * it and should dispose it. Returns null for a non-stacked model or for the bottom layer
	 * itself.
	 */
	public PseudoArrayDataModel getBottomPseudoModel() {
		if (model instanceof StackedDataModel
				&& ((StackedDataModel) model).getBottomModel() != null) {
			return new PseudoArrayDataModel(((StackedDataModel) model)
					.getBottomModel(), xMapper, yMapper);
		} else {
			return null;
		}
	}

}
