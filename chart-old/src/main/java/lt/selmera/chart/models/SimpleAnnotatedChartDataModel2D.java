/*
 * Keeps a label and a description for each (x, y) pair, in two Vectors that run parallel to the
 * points held by the superclass. Both add paths pad or fill the Vectors before the point itself is
 * stored, so that index i of each Vector belongs to point i.
 */
package lt.selmera.chart.models;

import java.util.Vector;

import lt.selmera.chart.ChartDataModelAnnotations;

/**
 * A list of (x, y) pairs with a label and a description for each.
 */
public class SimpleAnnotatedChartDataModel2D extends SimpleChartDataModel2D
        implements ChartDataModelAnnotations {

    protected final Vector labels = new Vector();
    protected final Vector descriptions = new Vector();

    public SimpleAnnotatedChartDataModel2D() {
    }

    public SimpleAnnotatedChartDataModel2D(Object[] valuesX, Object[] valuesY, String[] labels,
            String[] descriptions) {
        super(valuesX, valuesY);
        // The loop runs over valuesX.length. A labels or descriptions array that is null or
        // shorter than valuesX leaves null entries.
        for (int i = 0; i < valuesX.length; i++) {
            this.labels.addElement(labels != null && i < labels.length ? labels[i] : null);
            this.descriptions.addElement(descriptions != null && i < descriptions.length
                    ? descriptions[i] : null);
        }
    }

    public void add(Object x, Object y, String label, String description) {
        // Label and description are stored first. The overriding add(x, y) then finds labels one
        // longer than the point count, pads nothing, and super.add fires with the annotation
        // already readable. Example: with 3 points, labels grows to 4 and 4 <= 3 is false.
        labels.addElement(label);
        descriptions.addElement(description);
        add(x, y);
    }

    public void add(Object x, Object y) {
        // Pads with nulls until labels has room for the new point. Example: 3 points and 3 labels
        // gives 3 <= 3, so one null is added.
        while (labels.size() <= getValueCount()) {
            labels.addElement(null);
            descriptions.addElement(null);
        }
        super.add(x, y);
    }

    public void removeAll() {
        // Annotations are cleared before super.removeAll fires, so any notification sees the
        // annotations already cleared.
        labels.removeAllElements();
        descriptions.removeAllElements();
        super.removeAll();
    }

    public String getLabelAt(int index) {
        // An index beyond the stored labels gives null rather than throwing.
        return index < labels.size() ? (String) labels.elementAt(index) : null;
    }

    public String getDescriptionAt(int index) {
        return index < descriptions.size() ? (String) descriptions.elementAt(index) : null;
    }
}
