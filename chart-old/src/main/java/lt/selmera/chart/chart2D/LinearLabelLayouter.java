package lt.selmera.chart.chart2D;

import java.awt.Polygon;

/**
 * Places the labels of an axis along a line: drops those outside the visible range
 * and those that would overlap, level by level.
 */
public interface LinearLabelLayouter extends Cloneable {

    /** A label as the layouter sees it: a span on the line, and its level (1 = main marks). */
    interface Label {

        int level();

        int startPos();

        int endPos();

        int position();

        int startPosY();

        int endPosY();

        void moveTo(int position);

        void moveToY(int position);

        Polygon fullLabelArea();
    }

    Object clone();

    void setVisibleRange(int start, int stop);

    void setSparseMode(boolean sparseMode);

    /** The deepest level that the last layout kept. */
    int getMaxLevel();

    /** Sets to null the labels that are not to be shown. */
    void layout(Label[] labels);
}
