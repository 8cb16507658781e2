package lt.selmera.print;

import java.awt.print.Printable;

/**
 * A printable that holds resources (a view, a component) until the print preview or print
 * job that used it disposes it.
 */
public abstract class AbstractPrintable implements Printable {

    /** The index of the last page there is, as the last print call worked it out. */
    protected int lastValidPageIndex = Integer.MAX_VALUE;

    /** 0: print at the size as it is; 100: scale by a factor; 101: fit to a grid of pages. */
    protected int scalingMode = 0;
    protected double scaligFactorSpecified = 1;
    protected int scalingFitToPagesGridRows = 1;
    protected int scalingFitToPagesGridCols = 1;

    /** Where the printout sits in the spare room of its pages: 200 centred, 205 right, 202 bottom; others left and top. */
    protected int horizontalAlignment = 200;
    protected int verticalAlignment = 200;

    public void setScalingMode(int mode) {
        scalingMode = mode;
    }

    /** Draws a header and a footer on each page, when set. */
    protected HeaderFooterRenderer headerFooterRenderer;

    /** Lets go of what the printable holds; subclasses drop their view or component. */
    public void dispose() {
    }
}
