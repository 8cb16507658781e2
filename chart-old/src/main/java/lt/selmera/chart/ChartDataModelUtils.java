/*
 * Wraps plain double arrays as read-only chart data models in one, two or three dimensions. Each
 * model keeps the caller's array reference and ignores listener calls, because it never reports a
 * change. Values are handed out through one reused MutableDouble per coordinate instead of new
 * boxed objects.
 */
package lt.selmera.chart;

public final class ChartDataModelUtils {

    public static ChartDataModel1D buildModel(final double[] y) {
        return new ChartDataModel1D() {
                private final double[] values = y;
                private final MutableDouble valueConverter = new MutableDouble();
                // Add and remove do nothing, so listeners never get events, and later edits to the
                // array appear on the next read without notice.
                public void addListener(ChartDataModelListener listener) {}
                public void removeListener(ChartDataModelListener listener) {}
                public int getValueCount() {
                    return values.length;
                }
                public Object getValueAt(int index) {
                    // Returns the same object on every call. With values {2,5}, calling
                    // getValueAt(1) makes an earlier getValueAt(0) result read 5 as well, so read
                    // the number before the next call.
                    return (Object) valueConverter.asDouble(values[index]);
                }
            };
    }

    public static ChartDataModel2D buildModel(final double[] x, final double[] y) {
        return new ChartDataModel2D() {
                private final double[] xValues = x;
                private final double[] yValues = y;
                private final MutableDouble xConverter = new MutableDouble();
                // Separate converters let the X and Y results for the same index be held at the
                // same time.
                private final MutableDouble yConverter = new MutableDouble();
                public void addListener(ChartDataModelListener listener) {}
                public void removeListener(ChartDataModelListener listener) {}
                public int getValueCount() {
                    // The count comes from x alone, so y must be at least as long as x; a shorter
                    // y throws ArrayIndexOutOfBoundsException.
                    return xValues.length;
                }
                public Object getXValueAt(int index) {
                    return (Object) xConverter.asDouble(xValues[index]);
                }
                public Object getYValueAt(int index) {
                    return (Object) yConverter.asDouble(yValues[index]);
                }
            };
    }

    public static ChartDataModel3D buildModel(final double[] x, final double[] y, final double[] z) {
        return new ChartDataModel3D() {
                private final double[] xValues = x;
                private final double[] yValues = y;
                private final double[] zValues = z;
                private final MutableDouble xConverter = new MutableDouble();
                private final MutableDouble yConverter = new MutableDouble();
                private final MutableDouble zConverter = new MutableDouble();
                public void addListener(ChartDataModelListener listener) {}
                public void removeListener(ChartDataModelListener listener) {}
                public int getValueCount() {
                    return xValues.length;
                }
                public Object getXValueAt(int index) {
                    return (Object) xConverter.asDouble(xValues[index]);
                }
                public Object getYValueAt(int index) {
                    return (Object) yConverter.asDouble(yValues[index]);
                }
                public Object getZValueAt(int index) {
                    return (Object) zConverter.asDouble(zValues[index]);
                }
            };
    }

    /**
     * A mutable Number whose conversions are Java casts, so intValue gives 2 for 2.7 and -2 for
     * -2.7.
     */
    public static class MutableDouble extends Number {

        public double value;

        public MutableDouble() {}

        /**
         * Overwrites value and returns this object, so every earlier result changes too.
         */
        public Number asDouble(double value) {
            this.value = value;
            return this;
        }

        public int intValue() {
            return (int) value;
        }

        public long longValue() {
            return (long) value;
        }

        public float floatValue() {
            return (float) value;
        }

        public double doubleValue() {
            return value;
        }
    }
}
