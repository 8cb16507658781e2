package lt.selmera.chart.chart2D;

/**
 * Lays labels out in rows under the axis: a label that would overlap the one before it in a row
 * goes down to the next row, between the minimum and maximum row counts; labels that find no
 * row are dropped. Labels are given the preferred width (the distance between two marks).
 */
public class MultiLineLabelLayouter extends SimpleLinearLabelLayouter {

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
        int rows = Math.max(minRowCount, maxRowCount);
        int[] rowEnd = new int[rows];
        for (int r = 0; r < rows; r++) {
            rowEnd[r] = Integer.MIN_VALUE;
        }
        for (int i = 0; i < labels.length; i++) {
            LinearLabelLayouter.Label label = labels[i];
            if (label == null) {
                continue;
            }
            int height = label.endPosY() - label.startPosY();
            int top = label.startPosY();
            int row = 0;
            while (row < rows && label.startPos() <= rowEnd[row]) {
                row++;
            }
            if (row == rows) {
                labels[i] = null;
                continue;
            }
            if (row > 0) {
                label.moveToY(top + row * height);
            }
            rowEnd[row] = label.endPos();
        }
    }
}
