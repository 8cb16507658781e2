/*
 * Draws a pie chart together with a smaller second pie that breaks out the smallest values of the
 * same data model, linked by a contour circle and two tangent lines, both gray and dashed by
 * default. The outer series holds the main pie and rebuilds the second pie from the data:
 * collectSmallestIndices chooses model indices, buildSupplementalModel copies those entries into a
 * new model, and rebuildSupplementalSeries makes a PieSeriesEx from it and moves the chosen
 * sections to the end of the main pie through setIndexMapping. The draw method splits the
 * projection area between both pies by projectionAreaRatio and paints the main pie, the contour,
 * the connection lines, the second pie and then all labels. Rebuilds run on model changes while
 * the series is active, when the second pie is shown again, and lazily when draw or
 * getSupplementalSeries finds no second pie. The collectedIndices array is shared: it drives the
 * connection lines and becomes the main pie's appliedIndices.
 */
package lt.selmera.chart.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.Chart;
import lt.selmera.chart.ChartDataModel1D;
import lt.selmera.chart.ChartDataModel2D;
import lt.selmera.chart.ChartDataModelAnnotations;
import lt.selmera.chart.ChartDataModelChangeEvent;
import lt.selmera.chart.ChartDataModelListener;
import lt.selmera.chart.ChartEntity;
import lt.selmera.chart.HotSpotMap;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.PieSeries;
import lt.selmera.chart.chart2D.PolarPoint;
import lt.selmera.chart.chart2D.PolarProjector2D;
import lt.selmera.chart.legend.Legend;
import lt.selmera.chart.models.SimpleAnnotatedChartDataModel2D;
import lt.selmera.util.IntArray;
import lt.selmera.util.SpecialSymbols;
import lt.selmera.util.TextPainter;

/**
 * Registered as a listener on the main data model between activate and deactivate; the second
 * pie's model is a separate copy built afresh on each rebuild, so data changes reach it only
 * through modelChanged.
 */
public class SupplementalPieSeries extends AbstractChartSeries implements ChartDataModelListener {

    /**
     * A PieSeriesEx in every constructor; draw and drawConnectionLines cast it to reach
     * setChartPosition, setRadiusRatio, getPieCount, setIndexMapping and the label methods.
     */
    private PieSeries mainSeries;
    /**
     * Null until the first rebuildSupplementalSeries, then replaced by a new PieSeriesEx on every
     * rebuild, so a reference taken from getSupplementalSeries goes stale after a model change.
     */
    private PieSeries supplementalSeries;
    /**
     * The main pie's own model, read back from it in initStyle; collection, the total and the
     * second pie's model all read values from it, and activate registers this series on it.
     */
    private ChartDataModel1D dataModel;

    /**
     * collectedDataPercentage is held in 0 up to 0.5 and caps the sum of the values moved to the
     * second pie as a share of getModelTotalValue; projectionAreaRatio is held in 0 up to 1 and is
     * the share of the projection width or height given to the second pie. Every constructor
     * starts them at 0.25 and 0.5.
     */
    private double collectedDataPercentage, projectionAreaRatio;
    /**
     * Checked in draw only when both pies are shown, that is when the second pie's share lies
     * strictly between 0 and 1.
     */
    private boolean connectionLinesEnabled;
    /**
     * When false, draw gives the main pie the whole area and skips the second pie, its contour and
     * its labels; the collected sections stay moved to the end of the main pie.
     */
    private boolean supplementalChartVisible;
    /**
     * One of the CHART_ON_* constants, CHART_ON_RIGHT by default; the main pie takes the opposite
     * side given by getMainChartPosition.
     */
    private int supplementalChartPosition;

    /**
     * Side codes for either pie. PieSeriesEx.applyProjectionArea splits the height for TOP and
     * BOTTOM and the width for every other value, shifting the area only for RIGHT and BOTTOM.
     */
    public static final int CHART_ON_LEFT   = 0x01;   
    public static final int CHART_ON_RIGHT  = 0x02;
    public static final int CHART_ON_TOP    = 0x03;
    public static final int CHART_ON_BOTTOM = 0x04;
    
    /**
     * Each constructor sets the same defaults, wraps the model in a PieSeriesEx as the main pie
     * and only then calls initStyle, which reads the model back from that main pie. The second pie
     * is not built here; it appears on the first draw or getSupplementalSeries call.
     */
    public SupplementalPieSeries(ChartDataModel1D dataModel, int labelType) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel, labelType);
        initStyle();
    }

    
    public SupplementalPieSeries(ChartDataModel1D dataModel) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel);
        initStyle();
    }


    /**
     * The two radius arguments go through PieSeriesEx to PieSeries in the order given. Since
     * initStyle casts the main pie's model to ChartDataModel1D, a ChartDataModel2D passed to this
     * or the other 2D constructors must also be a ChartDataModel1D or construction throws
     * ClassCastException.
     */
    public SupplementalPieSeries(ChartDataModel2D dataModel2D, int labelType, int numbersPrecision, double initialSeriesRadius, double initialPieCenterRadius) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel2D, labelType, numbersPrecision, initialSeriesRadius, initialPieCenterRadius);
        initStyle();
    }


    public SupplementalPieSeries(ChartDataModel2D dataModel2D, int labelType, int numbersPrecision, double initialSeriesRadius) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel2D, labelType, numbersPrecision, initialSeriesRadius);
        initStyle();
    }


    public SupplementalPieSeries(ChartDataModel1D dataModel1D, int labelType, int numbersPrecision, double initialSeriesRadius) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel1D, labelType, numbersPrecision, initialSeriesRadius);
        initStyle();
    }


    public SupplementalPieSeries(ChartDataModel1D dataModel1D, int labelType, int numbersPrecision) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel1D, labelType, numbersPrecision);
        initStyle();
    }
    
    public SupplementalPieSeries(ChartDataModel2D dataModel2D, int labelType, int numbersPrecision) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel2D, labelType, numbersPrecision);
        initStyle();
    }    
    
    
    public SupplementalPieSeries(ChartDataModel2D dataModel2D) {
    	super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
    	this.mainSeries = new PieSeriesEx(dataModel2D);
        initStyle();
    }    
    

    public SupplementalPieSeries(ChartDataModel1D dataModel1D, int labelType, int numbersPrecision, double initialSeriesRadius, double initialPieCenterRadius) {
        super();
        this.supplementalChartPosition = SupplementalPieSeries.CHART_ON_RIGHT;
        this.collectedDataPercentage = 0.25;
        this.projectionAreaRatio = 0.5;
        this.connectionLinesEnabled = true;
        this.supplementalChartVisible = true;
        this.mainSeries = new PieSeriesEx(dataModel1D, labelType, numbersPrecision, initialSeriesRadius, initialPieCenterRadius);
        initStyle();
    }

    
    private void initStyle() {
    	// Must run after mainSeries is set, since the data model is taken back from it.
    	this.dataModel = (ChartDataModel1D)this.mainSeries.getDataModel();
    	
        // A single dash length of 5 makes dashes and gaps alternate at 5 units each. The same gray
        // dashed stroke becomes the style's default stroke, which draw uses for the connection
        // lines, and the contour stroke, used for the circle round the second pie.
        float [] dash = new float[1];
        dash[0] = 5;
        BasicStroke bs = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 5, dash,0 );
        this.style.setColor("line", java.awt.Color.gray);
        this.style.setStroke(bs);
        this.style.setColor("contour", java.awt.Color.gray);
        this.style.setStroke("contour", bs);
    }
    

    public void setCollectedDataPercentage(double collectedDataPercentage) {
        // Clamps instead of rejecting: 0.7 becomes 0.5 and -0.1 becomes 0. NaN fails every
        // comparison and leaves the old share. The new share changes which values are collected
        // only when rebuildSupplementalSeries next runs; this call itself only repaints.
        if(collectedDataPercentage >= 0 && collectedDataPercentage <= 0.5)
            this.collectedDataPercentage = collectedDataPercentage;
        else if(collectedDataPercentage < 0)
            this.collectedDataPercentage = 0.0;
        else if(collectedDataPercentage > 0.5)
            this.collectedDataPercentage = 0.5;
        repaint();
    }

    public double getCollectedDataPercentage() {
        return this.collectedDataPercentage;
    }

    public void setSupplementalChartVisible(boolean visible) {
        // Hiding needs no rebuild because draw checks the flag; showing rebuilds so the second pie
        // matches the current data and share. No repaint is requested here.
        if(this.supplementalChartVisible != visible) {
            this.supplementalChartVisible= visible;
            if(this.supplementalChartVisible)
                rebuildSupplementalSeries();
        }
    }

    public void setProjectionAreaRatio(double projectionAreaRatio) {
        // Clamped the same way into 0 up to 1, and NaN leaves the old ratio. At 1 the main pie
        // gets no area and is not drawn; at 0 the second pie is not drawn.
        if(projectionAreaRatio >= 0 && projectionAreaRatio <= 1)
            this.projectionAreaRatio = projectionAreaRatio;
        else if(projectionAreaRatio < 0)
            this.projectionAreaRatio = 0.0;
        else if(projectionAreaRatio > 1)
            this.projectionAreaRatio = 1.0;
        repaint();
    }

    public double getProjectionAreaRatio() {
        return this.projectionAreaRatio;
    }

    public void setSupplementalChartPosition(int position) {
        // Stored without checking; getMainChartPosition answers CHART_ON_LEFT for CHART_ON_RIGHT
        // and for any value that is not one of the four constants.
        this.supplementalChartPosition = position;
        repaint();
    }

    public int getSupplementalChartPosition() {
        return supplementalChartPosition;
    }

    public int getMainChartPosition() {
        // Mirrors the second pie's side: top and bottom swap, left becomes right, and every other
        // value, CHART_ON_RIGHT included, gives CHART_ON_LEFT.
        if(this.supplementalChartPosition == CHART_ON_TOP)
            return CHART_ON_BOTTOM;
        else if(this.supplementalChartPosition == CHART_ON_BOTTOM)
            return CHART_ON_TOP;
        else if(this.supplementalChartPosition == CHART_ON_LEFT)
            return CHART_ON_RIGHT;
        else
            return CHART_ON_LEFT;
    }

    public PieSeries getMainSeries() {
        return this.mainSeries;
    }

    public PieSeries getSupplementalSeries() {
        // Builds the second pie on first use, so the result is not null after this call; a later
        // model change replaces the returned object.
        if(this.supplementalSeries == null)
            rebuildSupplementalSeries();
        return this.supplementalSeries;
    }

    /**
     * Paints in a fixed order: main pie, contour circle, connection lines, second pie, then the
     * labels of the main pie and of the second pie, so no pie is painted over a label. Positions
     * and radius ratios are pushed to both PieSeriesEx objects on every draw because their
     * applyProjectionArea reads them.
     */
    public void draw(Graphics g) {
        if(this.mainSeries == null)
            return;
        ( (PieSeriesEx)this.mainSeries).setChartPosition(getMainChartPosition());
        if(this.supplementalSeries == null)
            rebuildSupplementalSeries();
        // mainChartAreaRatio holds the second pie's share and the main pie gets 1 minus it.
        // Example: ratio 0.5 with a non-empty second model gives 0.5 to each pie; with an empty
        // second model or the second pie hidden it is 0, so the main pie gets radius ratio 1 and
        // the whole area.
        double mainChartAreaRatio = (((ChartDataModel1D)this.supplementalSeries.getDataModel()).getValueCount() == 0 || !this.supplementalChartVisible) ? 0.0 : this.projectionAreaRatio;
        ( (PieSeriesEx)this.mainSeries).setRadiusRatio(1.0 - mainChartAreaRatio);
        if((1.0 - mainChartAreaRatio) > 0)
            this.mainSeries.draw(g);
        if(mainChartAreaRatio > 0 && this.supplementalChartVisible) {
            ( (PieSeriesEx)this.supplementalSeries).setRadiusRatio(mainChartAreaRatio);
            ( (PieSeriesEx)this.supplementalSeries).setChartPosition(getSupplementalChartPosition());
            ( (PieSeriesEx)this.supplementalSeries).applyProjectionArea(g);
            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke("contour") );
            Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());
            g.setColor(this.style.getColor("contour"));
            // The pixel radius is the vertical distance from the projected centre to the projected
            // point at angle 0 and radius getRadius, positive when angle 0 lies above the centre.
            // Example: centre (300,150) and edge point y 70 give 80, so the oval is drawn at
            // (220,70) with size 160 by 160.
            Point centralPoint = this.supplementalSeries.projector().project(new PolarPoint(0, 0));
            double circleDiameter = this.supplementalSeries.getRadius();
            circleDiameter = centralPoint.y - this.supplementalSeries.projector().project(new PolarPoint(0, circleDiameter)).y;
            g.drawOval((int)(centralPoint.x - circleDiameter), (int)(centralPoint.y - circleDiameter), (int)(circleDiameter * 2), (int)(circleDiameter * 2));
            Graphics2DFallback.strategy.setStroke(g, null );
            Graphics2DFallback.strategy.setComposite(g, null );
            // Lines need both pies, hence the strict bounds; their stroke and colour come from the
            // style entries set in initStyle or by setConnectionLineStroke and
            // setConnectionLineColor.
            if(this.connectionLinesEnabled && mainChartAreaRatio > 0 && mainChartAreaRatio < 1) {
                Graphics2DFallback.strategy.setStroke(g, this.style.getStroke() );
                g.setColor(this.style.getColor("line"));
                drawConnectionLines(g);
                Graphics2DFallback.strategy.setStroke(g, null );
            }
            // Drawn after the contour and the lines, so the second pie is painted over them.
            this.supplementalSeries.draw(g);
        }
        // Label type 0 places labels outside the pie and 1 inside it; other types draw none here.
        if( (1.0 - mainChartAreaRatio) > 0) {
            if(this.mainSeries.getLabelType() == 0) 
                ((PieSeriesEx)this.mainSeries).drawOutsideLabels(g);
            else if(this.mainSeries.getLabelType() == 1)
                ((PieSeriesEx)this.mainSeries).drawInsideLabels(g);
        }
        // The second pie's labels use its own label type, taken from the main pie on the first
        // build and kept across later rebuilds.
        if(mainChartAreaRatio > 0 && this.supplementalChartVisible) {
            if(this.supplementalSeries.getLabelType() == 0) 
                ((PieSeriesEx)this.supplementalSeries).drawOutsideLabels(g);
            else if(this.supplementalSeries.getLabelType() == 1)
                ((PieSeriesEx)this.supplementalSeries).drawInsideLabels(g);
        }
    }


    public void setConnectionLineStroke(Stroke clStroke) {
        // Sets the style's default stroke, which draw uses only for the connection lines.
        this.style.setStroke(clStroke);
    }

    public void setConnectionLineColor(Color clColor) {
        this.style.setColor("line", clColor);
    }

    public void setContourStroke(Stroke clStroke) {
        // The contour stroke is used only for the circle round the second pie.
        this.style.setStroke("contour", clStroke);
    }

    public void setContourColor(Color clColor ) {
        this.style.setColor("contour", clColor);
    }

    public void enableConnectionLines(boolean enable) {
    	// Takes effect on the next draw; no repaint is requested.
    	this.connectionLinesEnabled = enable;
    }
    
    public boolean isConnectionLinesEnabled() {
    	return this.connectionLinesEnabled;
    }

    /**
     * Reads the first and last collected sections, so collectedIndices must not be empty; draw
     * calls this only when both pies are shown. After setIndexMapping the collected sections sit
     * at the end of the main pie, so the first of them starts their fan and the last one ends it.
     * One line runs from the fan's start edge and the other from its end edge to a tangent point
     * on the circle round the second pie.
     */
    private void drawConnectionLines(Graphics g) {
        Point outerSegmentPoint, innerSegmentPoint, circleCenterPoint, OtriAbscissa;
        int piesCount = ( (PieSeriesEx)this.mainSeries).getPieCount();
        int rotationAngle = ( (PieSeriesEx)this.mainSeries).getRotationAngle();
        
        // Edge points are pulled in by the gap between the largest explosion radius and the
        // section's own, so a less exploded section's point sits nearer the centre. Example:
        // radius 0.4, largest explosion 0.05 and section explosion 0.02 give radius 0.37.
        double maxRadius = 0;
        int index = 0;
        for(;index < piesCount; index++) {
            double currRad = this.mainSeries.getPieChartEntity(index).getExplosionRadius();
            maxRadius = Math.max(maxRadius, currRad);
        }
        // Index piesCount minus the collected count is the list position of the first moved
        // section.
        PieSeries.PieChartEntity pieCE = this.mainSeries.getPieChartEntity(piesCount - this.collectedIndices.size());
        innerSegmentPoint = this.mainSeries.projector().project(new PolarPoint(rotationAngle + pieCE.getSectionStartAngle(), mainSeries.getRadius() - (maxRadius - pieCE.getExplosionRadius())));
        pieCE = this.mainSeries.getPieChartEntity(piesCount - 1);
        outerSegmentPoint = this.mainSeries.projector().project(new PolarPoint(rotationAngle + pieCE.getSectionStartAngle() + pieCE.getSectionAngle(), mainSeries.getRadius() - (maxRadius - pieCE.getExplosionRadius())));
        circleCenterPoint =  this.supplementalSeries.projector().project(new PolarPoint(0, 0));
        // As in draw, the circle's pixel radius is the vertical distance from its projected centre
        // to the projected point at angle 0.
        double circleDiameter = this.supplementalSeries.getRadius();
        circleDiameter = circleCenterPoint.y - this.supplementalSeries.projector().project(new PolarPoint(0, circleDiameter)).y;
        // The start edge takes the tangent on one side (true) and the end edge the tangent on the
        // other side (false).
        OtriAbscissa = new Point(computeConnectionPoint(innerSegmentPoint, circleCenterPoint, circleDiameter, true) );
        g.drawLine(innerSegmentPoint.x, innerSegmentPoint.y, OtriAbscissa.x, OtriAbscissa.y);        
        OtriAbscissa = new Point(computeConnectionPoint(outerSegmentPoint, circleCenterPoint, circleDiameter, false) );
        g.drawLine(outerSegmentPoint.x, outerSegmentPoint.y, OtriAbscissa.x, OtriAbscissa.y);        
    }


    // Point where a tangent from pA touches the circle around oC with radius rcC; CD_CB selects the side.
    private Point computeConnectionPoint(Point pA, Point oC, double rcC, boolean CD_CB) {

        // cdB is the distance from pA to oC, lockBD and lifT the unit vector from pA toward oC,
        // lockI the tangent length sqrt(cdB² - rcC²) and alfa the angle between that vector and
        // the tangent. The result is pA plus lockI times the unit vector turned by alfa one way or
        // the other. Example: pA (0,0), oC (10,0), rcC 6 give cdB 10, lockI 8, sin alfa 0.6 and
        // cos alfa 0.8, so true returns (6,-4) and false (6,4), the casts truncating 6.4 and 4.8
        // toward zero.
        double cdB, lockBD, lifT, lockI;
        cdB = Math.sqrt( (pA.x - oC.x) * (pA.x - oC.x) + (pA.y - oC.y) * (pA.y - oC.y));
        lockBD = (oC.x - pA.x) / cdB;
        lifT = (oC.y - pA.y) / cdB;
        // pA must lie outside the circle: inside it the square root and asin give NaN and the int
        // casts turn the coordinates into 0; pA on oC makes cdB zero and the unit vector NaN as
        // well.
        lockI = Math.sqrt(cdB * cdB - rcC * rcC);
         
        double alfa = Math.asin(rcC / cdB);
        
        if(CD_CB)
            return new Point((int)((lockBD * lockI * Math.cos(alfa) + lifT * lockI * 
                                    Math.sin(alfa) 
                                    + pA.x)), 
                             (int)(- lockBD * lockI * Math.sin(alfa) + lifT * lockI * 
                                   Math.cos(alfa) + pA.y));
        else
            return new Point((int)((lockBD * lockI * Math.cos(alfa) - lifT * lockI * 
                                    Math.sin(alfa) 
                                    + pA.x)), 
                              (int)(lockBD * lockI * Math.sin(alfa) + lifT * lockI * 
                                    Math.cos(alfa) + pA.y));

    }



    /**
     * Model indices, in ascending order, of the values currently in the second pie, replaced by
     * each rebuild. The same array object is handed to the main pie's setIndexMapping, which keeps
     * it as appliedIndices.
     */
    private IntArray collectedIndices;

    // Picks the smallest values while their sum stays within the collected share of the total; indices are kept sorted.
    @SuppressWarnings("boxing")
    private IntArray collectSmallestIndices() {

        // Example: values 10, 2, 30, 3, 55 total 100, so share 0.25 gives threshold 25. Passes
        // pick 2 (sum 2), 3 (sum 5) and 10 (sum 15); 30 would make 45 and stops the loop, so the
        // result is 0, 1, 3 in index order.
        double threshold = getModelTotalValue() * this.collectedDataPercentage;
        double currMax = 0;
        IntArray collectedIndices = new IntArray();
        int index;
        int dataLen = this.dataModel.getValueCount();
        boolean addToTheEnd = true;
        // Each pass scans every value not yet collected, skipping nulls, and strict less-than
        // keeps the lowest index among equal values. The loop ends when nothing is left, when the
        // smallest value would push the sum past the threshold, or right after adding a value if
        // that value again would pass it. Selection compares signed values while the threshold is
        // built from absolute ones.
        for(;;) {

            index = -1;
            for(int i = 0; i < dataLen; i++) {
                if(collectedIndices.contains(i))
                    continue;
                Object obj = this.dataModel.getValueAt(i);
                if(obj == null || (index >= 0 && this.dataModel.getValueAt(index) == null))
                    continue;
                if(index >= 0 && new Double(((Number)obj).doubleValue()).compareTo(new Double(((Number)this.dataModel.getValueAt(index)).doubleValue())) < 0)
                    index = i;
                if(index < 0)
                    index = i;
            }
            if(index < 0)
                break;

            double currVal = ( (Number)this.dataModel.getValueAt(index)).doubleValue();
            // With share 0 the threshold is 0, so only values of zero or below can be collected;
            // an empty model ends at the first pass with an empty list.
            if(currVal + currMax > threshold)
                break;
            addToTheEnd = true;
            // Insertion keeps the list ascending, which setIndexMapping needs to compute its
            // shifted removal positions and which fixes the order of entries in the second pie's
            // model.
            for(int i = 0, c = collectedIndices.size(); i < c; i++) {
                if(collectedIndices.elementAt(i) > index) {
                    collectedIndices.insertElementAt(index, i);
                    addToTheEnd = false;
                    break;
                }
            }
            if(addToTheEnd)
                collectedIndices.addElement(index);
            currMax += currVal;
            if(currMax + currVal > threshold)
                break;
        }
        return collectedIndices;
    }


    // Sums the absolute values of at most the first 180 entries.
    protected double getModelTotalValue() {
        // Null entries are skipped and every other entry is cast to Number, so a non-numeric value
        // throws ClassCastException. Being protected, it can be overridden to change the base of
        // the collection threshold.
        double total = 0D;
        for(int i = 0, count = this.dataModel.getValueCount(); i < count; i++) {
            if(i == 180)
                break;
            Object value = this.dataModel.getValueAt(i);
            if(value == null)
                continue;
            total += Math.abs(((Number)value).doubleValue());
        }
        return total;
    }
    

    @SuppressWarnings("boxing")
    private ChartDataModel2D buildSupplementalModel(IntArray collectedIndices) {
        // Entries are added in the order of collectedIndices, so entry i of the new model comes
        // from model index collectedIndices[i]; rebuildSupplementalSeries relies on this when it
        // copies style key i from the main pie's key for that index. The 2D branch is tested first
        // and copies x and y, plus label and description for annotated models; a 1D model
        // contributes its value with its label as key, or with a null key when it has no
        // annotations.
        SimpleAnnotatedChartDataModel2D model = new SimpleAnnotatedChartDataModel2D();
        for(int i = 0, counts = collectedIndices.size(); i < counts; i++) {
            int index = collectedIndices.elementAt(i);
            if(this.dataModel instanceof ChartDataModel2D) {
                if(this.dataModel instanceof ChartDataModelAnnotations)
                    model.add( ( (ChartDataModel2D)this.dataModel).getXValueAt(index),  ( (ChartDataModel2D)this.dataModel).getYValueAt(index),
                                       ( (ChartDataModelAnnotations)this.dataModel).getLabelAt(index), ( (ChartDataModelAnnotations)this.dataModel).getDescriptionAt(index));
                else
                    model.add( ( (ChartDataModel2D)this.dataModel).getXValueAt(index),  ( (ChartDataModel2D)this.dataModel).getYValueAt(index));
            }
            else if(this.dataModel instanceof ChartDataModel1D) {
                if(this.dataModel instanceof ChartDataModelAnnotations) {
                    model.add( ( (ChartDataModelAnnotations)this.dataModel).getLabelAt(index), this.dataModel.getValueAt(index),
                                       ( (ChartDataModelAnnotations)this.dataModel).getLabelAt(index), ( (ChartDataModelAnnotations)this.dataModel).getDescriptionAt(index));
                }
                else
                    model.add(null, this.dataModel.getValueAt(index));
            }
        }
        return model;
    }
    

    public void modelChanged(ChartDataModelChangeEvent e) {
        // The main pie handles the event before the rebuild, which then collects from the model,
        // replaces the second pie and reorders the main pie's sections through setIndexMapping.
        this.mainSeries.modelChanged(e);
        rebuildSupplementalSeries();
    }


    /**
     * Settings such as radius, label type, angles and enabled interactions come from the main pie
     * on the first build and from the current second pie afterwards, so changes made on the second
     * pie survive data changes. Per-section fill, outline, foreground and font are copied from the
     * main pie on every build, under the model index each entry came from.
     */
    private void rebuildSupplementalSeries() {
        double initRadius, radius;
        int labelType;
        int labelVisibility;
        int paintMode;
        int precision;
        int projectionAngle;
        int startAngle;
        int transparencyValue;
        boolean labelWrappingEnabled;
        boolean exploding;
        boolean rotation;
        boolean zooming;
        boolean showNullValues;
        
        if(this.supplementalSeries == null) {
            initRadius = this.mainSeries.getInitRadius();
            radius = this.mainSeries.getRadius();
            labelType = this.mainSeries.getLabelType();
            labelVisibility = this.mainSeries.getLabelVisibility();
            paintMode = this.mainSeries.getPaintMode();
            precision = this.mainSeries.getPrecision();
            projectionAngle = this.mainSeries.getProjectionAngle();
            startAngle = this.mainSeries.getStartAngle();
            transparencyValue = this.mainSeries.getTransparencyValue();
            labelWrappingEnabled = this.mainSeries.isLabelWrappingEnabled();
            exploding = this.mainSeries.isExplodingEnabled();
            rotation = this.mainSeries.isRotationEnabled();
            zooming  = this.mainSeries.isZoomingEnabled();
            showNullValues = this.mainSeries.getShowNullValues();
            
        }
        else {
            initRadius = this.supplementalSeries.getInitRadius();
            radius = this.supplementalSeries.getRadius();
            labelType = this.supplementalSeries.getLabelType();
            labelVisibility = this.supplementalSeries.getLabelVisibility();
            paintMode = this.supplementalSeries.getPaintMode();
            precision = this.supplementalSeries.getPrecision();
            projectionAngle = this.supplementalSeries.getProjectionAngle();
            startAngle = this.supplementalSeries.getStartAngle();
            transparencyValue = this.supplementalSeries.getTransparencyValue();       
            labelWrappingEnabled = this.supplementalSeries.isLabelWrappingEnabled();
            exploding = this.supplementalSeries.isExplodingEnabled();
            rotation = this.supplementalSeries.isRotationEnabled();
            zooming  = this.supplementalSeries.isZoomingEnabled();
            showNullValues = this.supplementalSeries.getShowNullValues();
            
        }
        // Collection must come before the setIndexMapping call below, which receives this same
        // array.
        this.collectedIndices = collectSmallestIndices();
        ChartDataModel2D model = buildSupplementalModel(this.collectedIndices);
        // Label type, precision and initial radius go to the constructor; the other settings are
        // applied through setters after the styles are copied.
        this.supplementalSeries = new PieSeriesEx(model, labelType, precision, initRadius);
        // Takes the main pie's current chart, since setChart forwards only to a second pie that
        // already exists.
        this.supplementalSeries.setChart(this.mainSeries.chart());
        for(int i = 0, count = collectedIndices.size(); i < count; i++) {
            int index = collectedIndices.elementAt(i);
            // Example: with collected indices 2 and 7, style keys 0 and 1 of the second pie get
            // the colours and fonts of keys 2 and 7 of the main pie, so each value keeps its look
            // in both pies.
            this.supplementalSeries.style.setColor("" + i, "fill", this.mainSeries.style.getColor("" + index , "fill"));
            this.supplementalSeries.style.setColor("" + i, "outline", this.mainSeries.style.getColor("" + index , "outline"));
            this.supplementalSeries.style.setForeground("" + i, this.mainSeries.style.getForeground("" + index));
            this.supplementalSeries.style.setFont("" + i, this.mainSeries.style.getFont("" + index));
        }
        this.supplementalSeries.setRadius(radius);
        this.supplementalSeries.setLabelVisibility(labelVisibility);
        this.supplementalSeries.setPaintMode(paintMode);
        this.supplementalSeries.setProjectionAngle(projectionAngle);
        this.supplementalSeries.setStartAngle(startAngle);
        this.supplementalSeries.setTransparencyValue(transparencyValue);
        this.supplementalSeries.setLabelWrappingEnabled(labelWrappingEnabled);
        this.supplementalSeries.enableExploding(exploding);
        this.supplementalSeries.enableRotation(rotation);
        this.supplementalSeries.enableZooming(zooming);
        this.supplementalSeries.setShowNullValues(showNullValues);
        ( (PieSeriesEx)this.mainSeries).setIndexMapping(this.collectedIndices);
        
    }


    public void activate() {
        // The listener registered is this outer series, so model events arrive at modelChanged
        // here, which forwards them to the main pie and rebuilds the second pie.
        super.activate();
        this.dataModel.addListener(this);
    }

    public void deactivate() {
        // Removes the listener before the superclass deactivates, the reverse of activate.
        this.dataModel.removeListener(this);
        super.deactivate();
    }
    

    public void setChart(Chart chart) {
        // A second pie that is not yet built gets the chart from the main pie when
        // rebuildSupplementalSeries creates it.
        this.mainSeries.setChart(chart);
        if(this.supplementalSeries != null)
        	this.supplementalSeries.setChart(chart);
    }
    
    public Legend.Entry[] createLegendEntries() {
    	// Legend entries come from the main pie alone; this method adds none for the second pie.
    	return this.mainSeries.createLegendEntries();
    }



    /**
     * A pie whose section list can keep some sections moved to its end while it still draws,
     * hit-maps and labels them under their model index, and which fits itself into its part of the
     * projection area by side and ratio.
     */
    private class PieSeriesEx extends PieSeries {

        /**
         * indexMap maps a list position to the model index drawn there. Example: five sections
         * with 1 and 3 moved give 0, 2, 4, 1, 3. appliedIndices holds the moved model indices for
         * the undo step and is null when nothing is moved.
         */
        private IntArray indexMap;
        private IntArray appliedIndices;
        /**
         * Share of the projection area along the split axis, 1.0 meaning all of it.
         */
        private double radiusRatio = 1.0;
        /**
         * A CHART_ON_* value read by applyProjectionArea; 0 until set, which that method treats as
         * a width split with no shift.
         */
        private int chartPosition;

        public PieSeriesEx(ChartDataModel1D pieDataModel, int labelType) {
			super(pieDataModel, labelType);
		}


		public PieSeriesEx(ChartDataModel1D pieDataModel) {
			super(pieDataModel);
		}


		public PieSeriesEx(ChartDataModel2D pieDataModel, int labelType, int numbersPrecision, double initialPieCenterRadius, double initialSeriesRadius) {
			super(pieDataModel, labelType, numbersPrecision, initialPieCenterRadius, initialSeriesRadius);
		}


		public PieSeriesEx(ChartDataModel2D pieDataModel, int labelType, int numbersPrecision, double initialSeriesRadius) {
			super(pieDataModel, labelType, numbersPrecision, initialSeriesRadius);
		}


		public PieSeriesEx(ChartDataModel1D pieDataModel, int labelType, int numbersPrecision, double initialSeriesRadius) {
			super(pieDataModel, labelType, numbersPrecision, initialSeriesRadius);
		}


		public PieSeriesEx(ChartDataModel1D pieDataModel, int labelType, int numbersPrecision) {
			super(pieDataModel, labelType, numbersPrecision);
		}


		public PieSeriesEx(ChartDataModel2D pieDataModel, int labelType, int numbersPrecision) {
			super(pieDataModel, labelType, numbersPrecision);
		}


		public PieSeriesEx(ChartDataModel2D pieDataModel) {
			super(pieDataModel);
		}


		public PieSeriesEx(ChartDataModel1D pieDataModel, int labelType, int numbersPrecision, double initialSeriesRadius, double initialPieCenterRadius) {
			super(pieDataModel, labelType, numbersPrecision, initialSeriesRadius, initialPieCenterRadius);
		}


		public void setRadiusRatio(double radiusRatio) { 
            // Values outside 0 up to 1, and NaN, are ignored and the previous ratio stays.
            if(radiusRatio >= 0 && radiusRatio <= 1)
                this.radiusRatio = radiusRatio; 
        }

        public double getRadiusRatio() {
            return this.radiusRatio;
        }

        public void setChartPosition(int chartPosition) {
            this.chartPosition = chartPosition;
        }

        public int getChartPosition() {
            return this.chartPosition;
        }

        // Undoes the previously applied reordering, then moves the collected sections to the end of the pie.
        @SuppressWarnings({ "unchecked", "boxing" })
        public void setIndexMapping(IntArray indices) {
            // Undo step. Moved sections sit at the tail in the order of appliedIndices, so walking
            // it forwards takes the first remaining one and reinserts it at its original index.
            if(this.appliedIndices != null) {
                for(int tmp = 0; tmp < this.appliedIndices.size(); tmp++) {
                    int index = this.appliedIndices.elementAt(tmp);
                    // Removal position is the tail start plus tmp, since each earlier pass has
                    // already taken one moved section off the tail. Later sections, moved ones
                    // included, move forward by the reinserted section's angle, and the section
                    // itself starts where its predecessor ends, or at getStartAngle() at position
                    // 0.
                    PieSeries.PieChartEntity pie = (PieSeries.PieChartEntity)piePartsList.remove(piePartsList.size() - this.appliedIndices.size() + tmp);
                    piePartsList.insertElementAt(pie, index);
                    for(int i = piePartsList.size() - 1; i >= index + 1; i--) {
                        PieSeries.PieChartEntity localPie = (PieSeries.PieChartEntity)piePartsList.elementAt(i);
                        localPie.setSectionAngles(localPie.getSectionAngle(), localPie.getSectionStartAngle() + pie.getSectionAngle());
                    }
                    int currSPA = getStartAngle();
                    if((index - 1) >= 0)
                        currSPA = ((PieSeries.PieChartEntity)piePartsList.elementAt(index-1)).getSectionStartAngle() + ((PieSeries.PieChartEntity)piePartsList.elementAt(index -1)).getSectionAngle();
                    pie.setSectionAngles(pie.getSectionAngle(), currSPA);
                }
            }
            // A null argument only undoes the previous move and clears appliedIndices.
            if(indices == null) {
                this.appliedIndices = indices;
                return;
            }
            // Builds indexMap as the non-moved positions in ascending order followed by the moved
            // indices: walking down and inserting at the front turns the descending walk into
            // ascending order.
            this.indexMap = new IntArray();
            for(int i = 0, count = indices.size(); i < count; i++)
                this.indexMap.addElement(indices.elementAt(i));
            int index = 0;
            int docsCount = this.piePartsList.size() - 1;
            for(index = docsCount; index >= 0; index--) {
                boolean addToTheEnd = indices.contains(index);
                if(addToTheEnd)
                    continue;
                this.indexMap.insertElementAt(index, 0);
            }
            docsCount = this.piePartsList.size();
            // indices must be ascending, because each removal position is lowered by the number of
            // sections already removed, all of which lay before it. Sections after the removed one
            // move back by its angle, and the removed section starts where the new second-to-last
            // ends. Example: angles 90, 30, 120, 20, 100 starting at 0 with indices 1 and 3 end up
            // ordered 0, 2, 4, 1, 3 with starts 0, 90, 210, 310 and 340.
            for(index = 0; index < indices.size(); index++) {
                int currIndex = indices.elementAt(index);
                currIndex = currIndex - index;	
                PieSeries.PieChartEntity pie = (PieSeries.PieChartEntity)piePartsList.remove(currIndex);
                this.piePartsList.addElement(pie);
                for(int i = currIndex + 1; i < docsCount; i++) {
                    PieSeries.PieChartEntity pieTemp = (PieSeries.PieChartEntity)piePartsList.elementAt(i - 1);
                    pieTemp.setSectionAngles(pieTemp.getSectionAngle(), pieTemp.getSectionStartAngle() - pie.getSectionAngle());
                }
                // Needs at least two sections; position docsCount - 2 is the last section before
                // the one just appended.
                int endAngle = ((PieSeries.PieChartEntity)piePartsList.elementAt(docsCount -2)).getSectionStartAngle() + ((PieSeries.PieChartEntity)piePartsList.elementAt(docsCount -2)).getSectionAngle(); 
                pie.setSectionAngles(pie.getSectionAngle(), endAngle);
            }                
            // Keeps the caller's array itself, not a copy, for the next undo step.
            this.appliedIndices = indices;
        }


        @SuppressWarnings("boxing")
        public void applyProjectionArea(Graphics g) {
            // Outside labels reserve twice the label font height on every side of the projection
            // area before it is split.
            int offset = 0;
            if(this.labelType == 0)
                offset = g.getFontMetrics(this.style.getFont("label")).getHeight() * 2;
            Rectangle projectionArea = this.chart().projector().getProjectionArea();
            Rectangle adjustedProjAreaRect = new Rectangle(projectionArea);
            adjustedProjAreaRect.grow(-offset, -offset);
            // Example: area 400x300 at (0,0), no offset, ratio 0.5. CHART_ON_RIGHT gives
            // (200,0,200,300) and CHART_ON_LEFT gives (0,0,200,300). Any position other than top
            // or bottom splits the width, and only RIGHT and BOTTOM are shifted.
            if(this.chartPosition == CHART_ON_BOTTOM || this.chartPosition == CHART_ON_TOP) {
                if(this.chartPosition == CHART_ON_BOTTOM)
                    adjustedProjAreaRect.y = (int)(adjustedProjAreaRect.y + (adjustedProjAreaRect.height * (1 - this.radiusRatio)));
                adjustedProjAreaRect.height = (int)(adjustedProjAreaRect.height * this.radiusRatio);
            }
            else {
                if(this.chartPosition == CHART_ON_RIGHT)
                    adjustedProjAreaRect.x = (int)(adjustedProjAreaRect.x + (adjustedProjAreaRect.width * (1 - this.radiusRatio)));
                adjustedProjAreaRect.width = (int)(adjustedProjAreaRect.width * this.radiusRatio);
            }
            // A new projector is made on each call, so the area follows the current chart, side
            // and ratio; rounding is turned off.
            this.projector = new PolarProjector2D();
            this.projector.setProjectionArea(adjustedProjAreaRect);
            this.projector.setRoundingEnabled(false);
        }



        /**
         * Clears this series' hot spots, fits the projector, then paints either the empty image,
         * an empty disc with a title, or the sections in list order. Colours, selection flags and
         * hot spots use the model index from indexMap, so moved sections keep their own look and
         * hit entity.
         */
        public void draw(Graphics g) {
            HotSpotMap hmap = this.chart().container().getHotSpotMap();
            hmap.clearEntity(this);
            applyProjectionArea(g);
            Point center = this.projector.project(new PolarPoint(0, 0));
            // A zero total with an empty image draws only that image, centred on the pie.
            if(this.total == 0 && this.emptyImage != null) {
                int xi = center.x - this.emptyImage.getWidth(null) / 2;
                int yi = center.y - this.emptyImage.getHeight(null) / 2;
                g.drawImage(this.emptyImage, xi, yi, null);
                return;
            }
            this.maxExplR = 0.0;
            this.pieR = 0.0;
            Point point = new Point();
            Object objElt = null;

            Graphics2DFallback.strategy.setStroke(g, this.style.getStroke());
            Graphics2DFallback.strategy.setComposite(g, this.style.getComposite());
            // Explosion radii are capped at seriesR - 0.1 and written back; the largest one
            // shrinks pieR so that pieR plus any section's explosion stays within seriesR.
            if(isExplodingEnabled()) {
                for(int i = 0, count = this.piePartsList.size(); i < count; i++) {
                    objElt = this.piePartsList.elementAt(i);
                    if(objElt != null) {
                        double expR = ((PieSeries.PieChartEntity)objElt).getExplosionRadius();
                        if(expR > this.seriesR - 0.1) {
                            expR = this.seriesR - 0.1;
                            ((PieSeries.PieChartEntity)objElt).setExplosionRadius(expR);
                        }
                        if(this.maxExplR < expR) {
                            this.maxExplR = expR;
                        }
                    }
                }
            }
            this.pieR = ( (this.seriesR - this.maxExplR) < 0) ? 0 : (this.seriesR - this.maxExplR);

            // Box of the unexploded pie, grown from the centre by projected points at radius pieR;
            // each section reuses its size, recentred on its own exploded centre.
            java.awt.Rectangle r = new java.awt.Rectangle(center.x, center.y, 0, 0);
            for(int i = 0; i < 4; i++) {
                point = this.projector.project(new PolarPoint(i*Math.PI/2, this.pieR));
                r.add(point);
            }

            // A zero total draws an empty disc in the empty style's background and foreground,
            // falling back to light gray and black, with the empty title or the default text
            // centred in it.
            if(this.total == 0) {
                g.setColor(this.style.getBackground("empty") == null ? Color.lightGray : this.style.getBackground("empty"));
                g.fillOval(r.x, r.y, r.width, r.height);
                g.setColor(this.style.getForeground("empty") == null ? Color.black : this.style.getForeground("empty"));
                g.drawOval(r.x, r.y, r.width, r.height);

                String text = this.style.getObject("empty", "title") == null ? "<no data>" : (String)this.style.getObject("empty", "title");
                if(text != null) {
                    g.setFont(this.style.getFont("empty"));
                    FontMetrics fm = g.getFontMetrics();
                    int width = 0;
                    // Version strings compare as text; below 1.4 the width comes from
                    // SpecialSymbols instead of FontMetrics.
                    if(System.getProperty("java.version").compareTo("1.4") < 0)
                        width = SpecialSymbols.getStringWidth(fm, text);
                    else
                        width = fm.stringWidth(text);
                    g.drawString(text, r.x + r.width / 2 - width / 2, r.y + r.height / 2 + (fm.getAscent() - fm.getDescent()) / 2);
                }                
                return;
            }
            
            int prevAngle, midAngle, startAngle, endAngle, sectionSweepAngle;
            
            // Each arc runs from the previous section's end, so a gap between start angles is
            // covered by the following section.
            prevAngle = this.pieRotationAngle;
            objElt = this.piePartsList.elementAt(0);
            if(objElt != null)
                prevAngle += ((PieSeries.PieChartEntity)objElt).getSectionStartAngle();
            

            for(int i = 0, count = this.piePartsList.size(); i < count; i++) {
                objElt = this.piePartsList.elementAt(i);
                if(objElt == null)
                    continue;
                double explR = 0.0;
                if(isExplodingEnabled())
                    explR = ((PieSeries.PieChartEntity)objElt).getExplosionRadius();
                sectionSweepAngle = ((PieSeries.PieChartEntity)objElt).getSectionAngle();
                startAngle = this.pieRotationAngle + ((PieSeries.PieChartEntity)objElt).getSectionStartAngle();
                midAngle = this.pieRotationAngle + ((PieSeries.PieChartEntity)objElt).getSectionHalfAngle();
                endAngle = startAngle + sectionSweepAngle;

                // The section's exploded centre; deltaX and deltaY shift its divider lines by the
                // same offset.
                point = this.projector.project(new PolarPoint(midAngle, explR));
                int deltaX = point.x - center.x, deltaY = point.y - center.y;                
                r.setLocation(point.x - r.width / 2, point.y - r.height / 2);
                int borderAdjust = 0;
                if(System.getProperty("java.version").compareTo("1.2") < 0)
                    borderAdjust = 1;
                
                String key = "" + (this.indexMap == null ? i : this.indexMap.elementAt(i));
                
                
                if(this.style.getFlag(key, "selection") == 1) {
                    g.setColor(this.style.getBackground("focus"));
                }
                else
                    g.setColor(this.style.getColor(key, "fill"));
                        
                // AWT arcs count degrees counter-clockwise from three o'clock, so 90 - endAngle
                // converts the pie's angles, which run clockwise from twelve o'clock, and the
                // extent reaches back to prevAngle. Example: prevAngle 0 and endAngle 90 give
                // start 0 and extent 90, the quarter from twelve to three o'clock.
                g.fillArc(r.x, r.y, r.width, r.height, (90 - endAngle), (endAngle - prevAngle));

                Color color = this.style.getColor(key, "outline");
                g.setColor(color);
                g.drawArc(r.x, r.y, r.width - borderAdjust, r.height - borderAdjust, 
                          (90 - endAngle), (endAngle - prevAngle));

                if(this.style.getFlag(key, "selection") == 1) {
                    g.setColor(this.style.getForeground("focus"));
                    drawSelectionPolygon((PieSeries.PieChartEntity)objElt, center, point, prevAngle, r, borderAdjust, g);
                }

	            // Hot spots are skipped in draft mode, which mousePressed turns on when a drag
	            // mode starts.
	            if(!this.chart().isDraftMode()) {
	            	hmap.mapEntity(getSegmentEntity(this.indexMap == null ? i : this.indexMap.elementAt(i)), 
	            			   createSectionPolygon(startAngle, sectionSweepAngle, explR));
	            }

                // the next section's arc starts where this one ends
                prevAngle = endAngle;
	            
                // A section spanning the whole projection angle gets no divider lines.
                if(sectionSweepAngle == getProjectionAngle())
                    continue;
                
                // Sections under one degree get only a start line and sections from one up to two
                // degrees get none; from two degrees up the start line is drawn, plus an end line
                // when exploding, or for the last section when the pie is not a full 360 degrees.
                if(sectionSweepAngle < 1) {
                    g.setColor(color);
                    this.projector.project(new PolarPoint(startAngle, this.pieR), point);
                    g.drawLine(center.x + deltaX, center.y + deltaY, point.x + deltaX, point.y + deltaY);
                }

                
                if(sectionSweepAngle < 2)
                    continue;
                g.setColor(color);
                this.projector.project(new PolarPoint(startAngle, this.pieR), point);
                g.drawLine(center.x + deltaX, center.y + deltaY, point.x + deltaX, point.y + deltaY);
                if(isExplodingEnabled()) {
                    this.projector.project(new PolarPoint(endAngle, this.pieR), point);
                    g.drawLine(center.x + deltaX, center.y + deltaY, point.x + deltaX, point.y + deltaY);
                }
                else if(i == this.piePartsList.size() - 1 && getProjectionAngle() != 360) {
                    this.projector.project(new PolarPoint(Math.toRadians(startAngle + sectionSweepAngle), this.pieR), point);
                    g.drawLine(center.x + deltaX, center.y + deltaY, point.x + deltaX, point.y + deltaY);                    
                }
            }
            
            Graphics2DFallback.strategy.setComposite(g, null);
            Graphics2DFallback.strategy.setStroke(g, null);
            
        }

        
        
        /**
         * Applies each mode chosen by mousePressed in turn, scaling horizontal motion by the
         * projection width; mouseClick moves to the event point so each event adds only the motion
         * since the previous one. The event is consumed at the end unless a check or a missing
         * entity returns first.
         */
        public void mouseDragged(MouseEvent event) {
            if(this.projector == null)
                return;
            if(!this.projector.getProjectionArea().contains(event.getPoint()))
                return;
            if(this.mouseClick == null || !this.chart().getBounds().contains(event.getPoint()))
                return;
            int dim = this.projector.getProjectionArea().width;
            if(zooming) {
                Point p = event.getPoint();
                double move = (double)(p.x - this.mouseClick.x) / dim;
                this.mouseClick.x = p.x;
                this.mouseClick.y = p.y;
                // Example: width 400 and a 40-pixel drag right add 0.1, taking seriesR from 0.3 to
                // 0.4. The radius is clamped to 0.1 up to 0.5, and if the unclamped radius minus
                // the largest explosion falls under 0.1 the old radius stays.
                double newR = this.seriesR + move;
                double pieR = newR - this.maxExplR;
                double max = 0.5;
                double min = 0.1;
                if(newR < min)
                    newR = min;
                if(newR > max)
                    newR = max;
                if(pieR < min)
                    newR = this.seriesR;
                this.seriesR = newR;
                repaint();
            }
            if(rotating) {
                Point p = event.getPoint();
                double move = (double)(p.x - this.mouseClick.x) / dim;
                this.mouseClick.x = p.x;
                this.mouseClick.y = p.y;
                // Rotation is handled as a fraction of a turn clamped to -0.5 up to 0.5, so the
                // angle stays within -180 up to 180 degrees. Example: 90 degrees is 0.25, and a
                // 100-pixel drag on a 400-pixel width adds 0.25 to give 0.5, or 180 degrees.
                double r = (this.pieRotationAngle / 360.0) + move;
                if(r < -0.5)
                    r = -0.5;
                if(r > 0.5)
                    r = 0.5;
                this.pieRotationAngle = (int)java.lang.Math.round(r * 360);
                repaint();
            }
            if(exploding) {
                if(this.entity == null)
                    return;
                PieSeries.PieChartEntity edge = this.chartEnt;
                Point cp = this.projector.project(new PolarPoint(0, 0.0));
                // angle2 points from the section's middle toward the centre and angle1 from the
                // new mouse point back to the last one, so the cosine keeps only the radial part
                // of the motion: dragging outward grows the explosion and inward shrinks it,
                // within 0 up to seriesR - 0.1.
                Point pie = this.projector.project(new PolarPoint(pieRotationAngle + edge.getSectionHalfAngle(), 0.1));
                double angle1 = Math.atan2(lastPt.x - event.getX(), lastPt.y - event.getY());
                double angle2 = Math.atan2(cp.x - pie.x, cp.y - pie.y);
                double move = Math.sqrt(Math.pow(lastPt.x - event.getX(), 2) + Math.pow(lastPt.y - event.getY(), 2));
                double newR = edge.getExplosionRadius() + (move * Math.cos(angle1 - angle2)) / dim;
                if(newR <= 0.0)
                    newR = 0.0;
                if(newR >= this.seriesR - 0.1)
                    newR = this.seriesR - 0.1;
                edge.setExplosionRadius(newR);
                // The entity holds a model index, so indexMap.indexOf finds the list position of a
                // moved section.
                int idx = this.indexMap == null ? this.entity.getIndex() : this.indexMap.indexOf(this.entity.getIndex());
                piePartsList.setElementAt(edge, idx);
                this.lastPt = event.getPoint();
                repaint();
            }

            event.consume();
        }



        /**
         * Picks the section under the mouse and the drag modes for mouseDragged. A hit on a legend
         * entry resolves to its parent entity but then clears entity, so only hits on the pie
         * itself can be exploded. Each mode is chosen when the modifiers equal a fixed value or
         * the matching flag in the chart style and the series allows that mode; with at least one
         * mode, draft mode is switched on.
         */
        public void mousePressed(MouseEvent event) {
            if(this.projector == null)
                return;            
            if(!this.projector.getProjectionArea().contains(event.getPoint()))
                return;
            
            if(!event.isConsumed() && this.chart().container().getComponent().contains(event.getPoint())) {
                boolean legend = true;
                mouseClick = event.getPoint();
                ChartEntity mouseEntity = this.chart().container().getHotSpotMap().findEntityAt(event.getPoint());
                if(mouseEntity instanceof Legend.LegendEntryEntity) {
                    legend = false;
                    mouseEntity = mouseEntity.getParentEntity();
                }
                if(mouseEntity instanceof IndexedChartElementEntity) {
                    this.entity = (IndexedChartElementEntity)mouseEntity;
                    if(legend && piePartsList.size() > this.entity.getIndex()) {
                        // Entity indices are model indices; indexMap.indexOf turns one into a list
                        // position when sections are moved.
                        int idx = this.indexMap == null ? this.entity.getIndex() : this.indexMap.indexOf(this.entity.getIndex());
                        this.chartEnt = (PieSeries.PieChartEntity)piePartsList.elementAt(idx);
                    }
                    else
                        this.entity = null;
                }
                else
                    this.entity = null;
            
                int zoomModifiers   = chart().getStyle().getFlag(".", "zoomModifiers");
                int explodeModifiers= chart().getStyle().getFlag(".", "explodeModifiers");
                int rotateModifiers = chart().getStyle().getFlag(".", "rotationModifiers");
                zooming = ((event.getModifiers()  == 17 || event.getModifiers() == zoomModifiers) && isZoomingEnabled());
                exploding = ((event.getModifiers() == 18  || event.getModifiers() == explodeModifiers) && isExplodingEnabled());
                rotating = ((event.getModifiers() == 5 || event.getModifiers() == rotateModifiers ) && isRotationEnabled());
                
                if(!zooming && !exploding && !rotating)
                    return;
                // The explosion drag measures its first step from the press point.
                if(this.exploding)
                    this.lastPt = this.mouseClick;
                this.chart().setDraftMode(true);
                repaint();
            }
        }
        
        
        public int getPieCount() {
            return piePartsList.size();
        }

        public int getRotationAngle() {
            return this.pieRotationAngle;
        }


        /**
         * Clearing appliedIndices makes the next setIndexMapping skip its undo step and treat the
         * section list as unmoved.
         */
        protected void rebuildEntities() {
            this.appliedIndices = null;
            super.rebuildEntities();
        }
        

        @SuppressWarnings("boxing")
        protected void drawOutsideLabels(Graphics g) {
            // Labels only the sections in front of the moved tail, pairing list position j with a
            // model index, and lets layouter arrange them unless a rotated mode is used. The
            // labels array has one slot per model value, but only slots below the moved count are
            // filled; the paint loop skips nulls. Models without annotations get no labels.
            HotSpotMap hmap = this.chart().container().getHotSpotMap();

            if((this.model instanceof ChartDataModelAnnotations) == false)
                return;
            
            PieSeries.PieChartEntity pieCE;
            PieSeries.Label[] labels = new PieSeries.Label[this.model.getValueCount()];
            layout = true;
            int     index = -1, labelsCount = 0, midAngle;
            Font    labelFont;
            double  labelValue, shiftR;
            String  labelInText;
            Point   center, m, r;
            Rectangle chartBounds;            
            
            
            center = projector.project(new PolarPoint(0, 0));
            // o is the pie's horizontal radius in pixels, used below to push labels under the
            // centre clear of the pie.
            int o = Math.abs((projector.project(new PolarPoint(Math.PI / 2, pieR)).x - center.x));
            chartBounds = projector.getProjectionArea();
             
            if(appliedIndices != null)
                labelsCount = appliedIndices.size();
            
            // index walks model indices and skips the moved ones. Example: five values with 1 and
            // 3 moved pair positions 0, 1, 2 with indices 0, 2, 4, and the moved sections get no
            // labels on this pie.
            for(int j = 0, docsCount = piePartsList.size() - labelsCount; j < docsCount; j++) {
                do {
                    index++;
                    if(appliedIndices == null)
                        break;
                    if(appliedIndices.contains(index)) {
                        continue;
                    }
                    else
                        break;
                }
                while(true);
                pieCE = (PieSeries.PieChartEntity)piePartsList.elementAt(j);
                if(pieCE == null)
                    continue;
                double labelBoxOffset = 0.0;
                if(isExplodingEnabled())
                    labelBoxOffset = pieCE.getExplosionRadius();
                
                midAngle = pieRotationAngle + pieCE.getSectionHalfAngle();
                String suffix;
                // Visibility 3 shows the section value, 4 its percentage with a percent sign, and
                // any other value the model label. Example: 12.3456 at precision 2 becomes
                // 1234.56, rounds to 1235 and divides back to 12.35; precision 0 gives 12.
                if(labelVisibility == 3) {
                    labelValue = pieCE.getValue();
                    suffix = "";
                }
                else if(labelVisibility == 4) {
                    labelValue = pieCE.getPercentage();
                    suffix = "%";
                }
                else {
                    labelValue = Double.NaN;
                    suffix = "";
                }
                if(Double.isNaN(labelValue))
                    labelInText = ( (ChartDataModelAnnotations)model).getLabelAt(index);
                else if(numbersPrecision == 0) {
                    int iVal = (int)Math.round(labelValue);
                    labelInText = (new Integer(iVal)).toString() + suffix;
                }
                else {
                    labelValue = Math.round(labelValue * Math.pow(10, numbersPrecision));
                    labelValue /= Math.pow(10, numbersPrecision);
                    labelInText = (new Double(labelValue)).toString() + suffix;
                }
                if(labelInText == null)
                    continue;
                // m sits just inside the pie edge and r just outside it, both pushed out by the
                // section's explosion when exploding is on.
                double shift = 0.04;
                double shiftMin = pieR - 0.03 + labelBoxOffset;
                shiftR = pieR + shift + labelBoxOffset;
                m = projector.project(new PolarPoint(midAngle, shiftMin));
                r = projector.project(new PolarPoint(midAngle, shiftR));
                Point d = null;
                labelFont = this.style.getFont("label." + index);
                g.setFont(labelFont);
                FontMetrics fonta = g.getFontMetrics();
                TextPainter textPainter = new TextPainter();
                textPainter.setWordWrappingEnabled(isLabelWrappingEnabled());
                Rectangle bounds = new Rectangle();
                // Width is the room from r to the chart's right edge on the right side, otherwise
                // r.x.
                if(r.x >= m.x)
                    bounds.width = chart().getWidth() + chart().getX() - r.x;
                else
                    bounds.width = r.x;
                
                // Modes 8 and 9 turn the text by midAngle - 90 and switch layout off; mode 9 also
                // moves the box by the signs of the angle's sine and cosine and sets d further out
                // by the label width.
                if(labelPaintingMode == 8 || labelPaintingMode == 9) {
                    int labelRotationAngle = midAngle;
                    layout = false;
                    if(labelPaintingMode == 8) {
                        textPainter = new LadderTextPainter(labelRotationAngle - 90);
                        Point labelOrigin = projector.project(new PolarPoint(midAngle, shiftR + 0.02));
                        bounds.x = labelOrigin.x; bounds.y = labelOrigin.y;
                        textPainter.setText(labelInText);
                        d = r;
                        bounds.setSize(textPainter.findBounds(g, bounds).getSize());
                    }
                    if(labelPaintingMode == 9) {
                        textPainter = new ImageTextPainter(labelRotationAngle - 90, chart().container().getComponent().getBackground());
                        Point labelOrigin = projector.project(new PolarPoint(midAngle, shiftR + 0.02));
                        bounds.x = labelOrigin.x; bounds.y = labelOrigin.y;
                        textPainter.setText(labelInText);
                        bounds.setSize(textPainter.findBounds(g, bounds).getSize());
                        double sin = Math.sin(labelRotationAngle * (Math.PI / 180.0));
                        double cos = Math.cos(labelRotationAngle * (Math.PI / 180.0));
                        if(cos > 0)
                            bounds.y -= bounds.height;
                        if(sin <= 0)
                            bounds.x -= bounds.width;
                        if(sin*cos > 0) {
                            bounds.y = (int)(bounds.y + Math.round((fonta.getHeight() + 1) * sin));  
                        }
                        else {
                            bounds.x = (int)(bounds.x + Math.round((fonta.getHeight() + 1) * cos));
                        }
                        bounds.x += 2*(cos > 0?1:-1);
                        bounds.y += 2*(sin > 0?1:-1);
                        double labelShiftR = shiftR + bounds.width/(double)chartBounds.width;
                        d = projector.project(new PolarPoint(midAngle, labelShiftR));
                    }
                }
                else {
                    textPainter.setText(labelInText);
    	            // The angle is normalised into 0 up to 360, so its sine picks
    	            // the side: positive puts the label right of r, otherwise left of it.
    	            midAngle = midAngle % 360;
    			    if(midAngle < 0)
    			    	midAngle += 360; 
    			    
    	            bounds.setSize(textPainter.findBounds(g, bounds).getSize());
    	            bounds.x = (Math.sin(midAngle * (Math.PI / 180.0)) > 0?r.x:r.x - bounds.width);
    	            bounds.y = r.y - bounds.height;
    	            // Below the centre, a label within the pie's horizontal reach is pushed down
    	            // to the circle of radius o. Example: o 100 and ax 60 give a shift of 80
    	            // pixels below the centre.
    	            if(r.y > center.y) {
    	            	int ax = Math.abs(r.x - center.x);
    	            	if(o > ax) {
	    	            	int yShift = (int)Math.sqrt(o*o - ax*ax) + center.y;
	    	            	if(bounds.y < yShift)
	    	            		bounds.y = yShift;
    	            	}
    	            }
                }
                
                // Only labels whose position flag is 0 are kept; others leave their slot null.
                if(style.getFlag("label." + index, "position") == 0)
                    labels[j] = new PieSeries.Label(index, labelInText, labelFont, style.getForeground("label." + index), bounds, m, r, d, center, midAngle, textPainter);
            }

            // layout stays true unless a rotated mode cleared it.
            if(layout)
                layouter.layout(labels);
            
            for(int i = 0; i < labels.length; i++) {
                if(labels[i] == null)
                    continue;
                labels[i].paint(g);
                hmap = labels[i].mapEntity(hmap);
            }
        }
         

        @SuppressWarnings("boxing")
        protected void drawInsideLabels(Graphics g) {
            
            // Uses the same index pairing and label text as drawOutsideLabels, then centres each
            // text at half the pie radius, plus the section's explosion, along its middle angle,
            // with no layout. Each label box is mapped as a hot spot for the section's model
            // entity.
            if((this.model instanceof ChartDataModelAnnotations) == false)
                return;
            
            HotSpotMap hmap = this.chart().container().getHotSpotMap();

            PieSeries.PieChartEntity pieCE;
            int     index = -1, labelsCount = 0, midAngle;
            Font    labelFont;
            double  labelValue;
            String  labelInText;
            Color   labelColor;
            Point   m;
            
            if(appliedIndices != null)
                labelsCount = appliedIndices.size();
            
            for(int j = 0, docsCount = piePartsList.size() - labelsCount; j < docsCount; j++) {
                do {
                    index++;
                    if(appliedIndices == null)
                        break;
                    if(appliedIndices.contains(index)) {
                        continue;
                    }
                    else
                        break;
                }
                while(true);
                pieCE = (PieSeries.PieChartEntity)piePartsList.elementAt(j);
                if(pieCE == null)
                    continue;
                double labelBoxOffset = 0.0;
                if(isExplodingEnabled())
                    labelBoxOffset = pieCE.getExplosionRadius();
                
                midAngle = pieRotationAngle + pieCE.getSectionHalfAngle();
                String suffix;
                if(labelVisibility == 3) {
                    labelValue = pieCE.getValue();
                    suffix = "";
                }
                else if(labelVisibility == 4) {
                    labelValue = pieCE.getPercentage();
                    suffix = "%";
                }
                else {
                    labelValue = Double.NaN;
                    suffix = "";
                }
                if(Double.isNaN(labelValue))
                    labelInText = ( (ChartDataModelAnnotations)model).getLabelAt(index);
                else if(numbersPrecision == 0) {
                    int iVal = (int)Math.round(labelValue);
                    labelInText = (new Integer(iVal)).toString() + suffix;
                }
                else {
                    labelValue = Math.round(labelValue * Math.pow(10, numbersPrecision));
                    labelValue /= Math.pow(10, numbersPrecision);
                    labelInText = (new Double(labelValue)).toString() + suffix;
                }
                if(labelInText == null)
                    continue;
                double shiftR = pieR / 2 + labelBoxOffset;
                m = projector.project(new PolarPoint(midAngle, shiftR));
                labelFont = this.style.getFont("label." + index);
                g.setFont(labelFont);
                FontMetrics fonta = g.getFontMetrics();
                labelColor = this.style.getForeground("label." + index);
                int textHeight = fonta.getAscent() - fonta.getDescent();
                int textWidth = fonta.stringWidth(labelInText);
                // The box is ascent minus descent high and the baseline is drawn at its bottom, so
                // the box spans the text above the baseline.
                Rectangle bounds = new Rectangle(textWidth, textHeight);
                bounds.x = m.x - bounds.width / 2;
                bounds.y = m.y - bounds.height / 2;
                g.setColor(labelColor);
                g.drawString(labelInText, bounds.x, bounds.y + bounds.height);
                hmap.mapEntity(getSegmentEntity(index), bounds);
            }
        }

    }

}
