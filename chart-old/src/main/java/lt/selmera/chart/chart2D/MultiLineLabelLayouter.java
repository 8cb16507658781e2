package lt.selmera.chart.chart2D;

/**
 * Lays labels out in rows under the axis: a label that would overlap the one before it in a row
 * goes down to the next row, between the minimum and maximum row counts; labels that find no
 * row are dropped. Labels are given the preferred width (the distance between two marks).
 */
public class MultiLineLabelLayouter extends SimpleLinearLabelLayouter {

    /** The least room between two labels of a row, in pixels. */
    private static final int GAP = 4;

    private int minRowCount = 1;
    private int maxRowCount = 1;
    private int preferredLabelWidth = -1;

    public void setMinRowCount(int count) {
        minRowCount = Math.max(1, count);
    }

    public void setMaxRowCount(int count) {
        maxRowCount = Math.max(1, count);
    }

    public void setPreferredLabelWidth(int width) {
        preferredLabelWidth = width;
    }

    public void layout(LinearLabelLayouter.Label[] labels) {
        if (preferredLabelWidth > 0) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i] instanceof Axis2D.Label) {
                    ((Axis2D.Label) labels[i]).setPreferredWidth(preferredLabelWidth);
                }
            }
        }
        super.layout(labels);
        // Rows are filled left to right, so the labels are taken in order of their start.
        Integer[] order = new Integer[labels.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = new Integer(i);
        }
        final LinearLabelLayouter.Label[] all = labels;
        java.util.Arrays.sort(order, new java.util.Comparator() {
            public int compare(Object o1, Object o2) {
                LinearLabelLayouter.Label a = all[((Integer) o1).intValue()];
                LinearLabelLayouter.Label b = all[((Integer) o2).intValue()];
                int pa = a == null ? Integer.MIN_VALUE : a.startPos();
                int pb = b == null ? Integer.MIN_VALUE : b.startPos();
                return pa < pb ? -1 : pa == pb ? 0 : 1;
            }
        });
        int rows = Math.max(minRowCount, maxRowCount);
        int[] rowEnd = new int[rows];
        for (int r = 0; r < rows; r++) {
            rowEnd[r] = Integer.MIN_VALUE;
        }
        for (int k = 0; k < order.length; k++) {
            int i = order[k].intValue();
            LinearLabelLayouter.Label label = labels[i];
            if (label == null) {
                continue;
            }
            int row = 0;
            while (row < rows && label.startPos() <= rowEnd[row] + GAP) {
                row++;
            }
            if (row == rows) {
                labels[i] = null;
                continue;
            }
            if (row > 0) {
                int height = label.endPosY() - label.startPosY();
                label.moveToY(label.startPosY() + row * height);
            }
            rowEnd[row] = label.endPos();
        }
    }
}
