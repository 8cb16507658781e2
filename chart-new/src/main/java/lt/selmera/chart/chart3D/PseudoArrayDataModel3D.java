/*
 * Extends the 2D pseudo model with a Z mapper that reads the EXTENT column, and fills in missing
 * key, value or extent entries by interpolation. It interpolates linearly between the nearest
 * complete neighbours, a point being complete only when X, Y and Z are all set. For stacked
 * models, both the null test and the null-value fill walk from the lowest layer up to this model.
 * The fill adds up each layer's actual or interpolated value and returns null if any layer cannot
 * be filled. Interpolation works in mapped axis space, maps the result back, and returns null for
 * results outside the neighbours' range.
 */
package lt.selmera.chart.chart3D;

import java.io.Serializable;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;

@SuppressWarnings("WeakerAccess")
public class PseudoArrayDataModel3D extends PseudoArrayDataModel implements Serializable {
    private static final long serialVersionUID = 1235609333829375212L;

    /**
     * Mapper for the EXTENT column; set to null by dispose.
     */
    private AxisMapper zMapper;

    public PseudoArrayDataModel3D(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
        super(model, xMapper, yMapper);
        this.zMapper = zMapper;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.zMapper = null;
    }

    @Override
    public boolean isValueNull(int index) {
        // In a stacked model, a point counts as null if any layer from the bottom up to this model
        // has key, value and extent all null.
        if(model instanceof StackedDataModel) {
            StackedDataModel stacked = (StackedDataModel) model;
            // Go down to the bottom layer so the walk below covers every layer beneath this one.
            while(stacked.getBottomModel() != null) {
                stacked = stacked.getBottomModel();
            }

            while(stacked != null) {
                if(stacked.getValueAt(DataColumnType.KEY, index) == null &&
                   stacked.getValueAt(DataColumnType.VALUE, index) == null &&
                   stacked.getValueAt(DataColumnType.EXTENT, index) == null) return true;

                // Stop after this model's own layer so layers stacked above it are not checked.
                if(model.equals(stacked)) break;
                stacked = stacked.getTopModel();
            }

            return false;
        } else {
            return model.getValueAt(DataColumnType.KEY, index) == null &&
                   model.getValueAt(DataColumnType.VALUE, index) == null &&
                   model.getValueAt(DataColumnType.EXTENT, index) == null;
        }
    }

    @Override
    public Object calculateNullValue(ArrayDataModel modelArray, DataColumnType columnType, int index) {
        if(modelArray instanceof StackedDataModel) {
            StackedDataModel stacked = (StackedDataModel) modelArray;

            Double sumOfValues = Double.valueOf(0);

            while(stacked.getBottomModel() != null) {
                stacked = stacked.getBottomModel();
            }

            while(stacked != null) {
                if(stacked.getValueAt(columnType, index) != null) {
                    // The present value is read from the layer's underlying array model. Example:
                    // bottom 2, middle missing but interpolated to 3, this layer 5 gives 10.
                    sumOfValues += ((Number)stacked.getModel().castToArray().getValueAt(columnType, index)).doubleValue();
                } else {
                    Object value = calculateInterpolatedValue(stacked.getModel().castToArray(), columnType, index);

                    // One layer that cannot be filled makes the whole stacked value unknown.
                    if(value == null) return null;

                    sumOfValues += ((Number)value).doubleValue();
                }

                if(modelArray.equals(stacked)) break;
                stacked = stacked.getTopModel();
            }

            return sumOfValues;
        } else {
            return calculateInterpolatedValue(modelArray, columnType, index);
        }
    }

    private Object calculateInterpolatedValue(ArrayDataModel model, DataColumnType columnType, int index) {
        // Find previous and next valid value
        int pointCount = model.getPointCount();

        // When no complete neighbour exists, previous defaults to the last point and next to the
        // first. This makes previous >= index or index >= next, which the branches below treat as
        // an edge.
        int previous = pointCount - 1;
        for(int i=index - 1;i>=0;i--) {
            if(getX(model, i) != null && getY(model, i) != null && getZ(model, i) != null) {
                previous = i;
                break;
            }
        }
        
        int next = 0;
        for(int i=index + 1;i<pointCount;i++) {
            if(getX(model, i) != null && getY(model, i) != null && getZ(model, i) != null) {
                next = i;
                break;
            }
        }

        // Locate interpolation points
        Object previousX = getX(model, previous);
        Object previousY = getY(model, previous);
        Object previousZ = getZ(model, previous);

        Object nextX = getX(model, next);
        Object nextY = getY(model, next);
        Object nextZ = getZ(model, next);

        switch (columnType) {
            case KEY : {
                // By precedence this is (X missing and at an edge) or either neighbour lacks X.
                // Keys are never extrapolated.
                if(getX(model, index) == null && (previous >= index || index >= next) || nextX == null || previousX == null) return null;

                // A missing X is interpolated against Y when Y is present, otherwise against Z.
                if(getX(model, index) == null && getY(model, index) != null) {
                    return interpolateValue(xMapper, yMapper, previousX, nextX, previousY, nextY, getY(model, index));
                } else if(getX(model, index) == null && getY(model, index) == null &&  getZ(model, index) != null) {
                    return interpolateValue(xMapper, zMapper, previousX, nextX, previousZ, nextZ, getZ(model, index));
                } else return null;
            }

            case VALUE : {
                if(previousY == null || nextY == null) return null;
                // At an edge the nearest neighbour's Y is copied instead of extrapolated. Example:
                // index 0 with a complete point 1 gives nextY.
                if(getY(model, index) == null && (previous >= index || index >= next)) {
                    if(previous >= index && index < next) {
                        return nextY;
                    } else if(previous < index && index >= next) {
                        return previousY;
                    } else {
                        return null;
                    }
                }

                // Otherwise a missing Y is interpolated along X, or along Z when X is also
                // missing.
                if(getY(model, index) == null && getX(model, index) != null) {
                    return interpolateValue(yMapper, xMapper, previousY, nextY, previousX, nextX, getX(model, index));
                } else if(getY(model, index) == null && getX(model, index) == null && getZ(model, index) != null) {
                    return interpolateValue(yMapper, zMapper, previousY, nextY, previousZ, nextZ, getZ(model, index));
                } else {
                    return null;
                }
            }

            case EXTENT : {
                // Mirrors the VALUE case for the Z (EXTENT) column.
                if(previousZ == null || nextZ == null) return null;
                if(getZ(model, index) == null && (previous >= index || index >= next)) {
                    if(previous >= index && index < next) {
                        return nextZ;
                    } else if(previous < index && index >= next) {
                        return previousZ;
                    } else {
                        return null;
                    }
                }

                if(getZ(model, index) == null && getX(model, index) != null) {
                    return interpolateValue(zMapper, xMapper, previousZ, nextZ, previousX, nextX, getX(model, index));
                } else if(getZ(model, index) == null && getX(model, index) == null && getY(model, index) != null) {
                    return interpolateValue(zMapper, yMapper, previousZ, nextZ, previousY, nextY, getY(model, index));
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Interpolates the key from the value: mapped key = previous key + slope * (mapped target -
     * previous value). Example: keys map to 0 and 10, values to 0 and 5, target value 2; slope 2
     * gives 4, which is in range and mapped back. Equal mapped values give an infinite or NaN
     * slope, which fails the range test and yields null.
     */
    private Object interpolateValue(AxisMapper keyMapper, AxisMapper valueMapper, Object previousKey, Object nextKey, Object previousValue, Object nextValue, Object interpolationValue) {
        double previousMappedKey = keyMapper.map(previousKey);
        double nextMappedKey = keyMapper.map(nextKey);

        double previousMappedValue = valueMapper.map(previousValue);
        double nextMappedValue = valueMapper.map(nextValue);

        double slope = (nextMappedKey - previousMappedKey) / (nextMappedValue - previousMappedValue);

        double mappedValue = previousMappedKey + slope * (valueMapper.map(interpolationValue) - previousMappedValue);

        // The range test accepts neighbours in either order, so descending axes work too.
        if(previousMappedKey >= mappedValue && mappedValue >= nextMappedKey ||
           previousMappedKey <= mappedValue && mappedValue <= nextMappedKey) {
            return keyMapper.mapBack(mappedValue);
        } else {
            return null;
        }
    }

    /**
     * Z is read from the EXTENT column.
     */
    protected Object getZ(ArrayDataModel model, int index) {
        return model.getValueAt(DataColumnType.EXTENT, index);
    }

    @Override
    public PseudoArrayDataModel3D getBottomPseudoModel() {
        // The wrapper around the bottom layer shares all three mappers; non-stacked models and the
        // bottom layer itself have no bottom model.
        if(model instanceof StackedDataModel && ((StackedDataModel)model).getBottomModel() != null) {
            return new PseudoArrayDataModel3D(((StackedDataModel)model).getBottomModel(), xMapper, yMapper, zMapper);
        } else {
            return null;
        }
    }
}
