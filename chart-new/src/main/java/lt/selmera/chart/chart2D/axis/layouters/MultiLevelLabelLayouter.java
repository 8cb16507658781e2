package lt.selmera.chart.chart2D.axis.layouters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import lt.selmera.chart.android.stubs.lt.monarch.math.geom.Area;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Lays labels out in rows by level: the highest level stays on row 0, and each lower level with
 * the RAISE constraint starts a further row, stacked away from the axis according to axisPosition.
 */
public class MultiLevelLabelLayouter extends DefaultLinearLabelLayouter{

	private static final long serialVersionUID = 1026941345477665159L;
	
	//labels separated into rows
	private ArrayList<AxisLabel[]> rows;
	//mapping between levels and row indexes
	private Hashtable<Integer,Integer> levelToRowMapping = new Hashtable<Integer,Integer>();
	//tops&bottoms for each row
	private Hashtable<Integer,Integer> rowTops = new Hashtable<Integer,Integer>(); 
	private Hashtable<Integer,Integer> rowBottoms = new Hashtable<Integer,Integer>();
	private Hashtable<Integer,Double> rowPreferredSizes = new Hashtable<Integer,Double>();
	//layout constraint for each level
	private Hashtable<Integer,MultiLevelLabel> levelLayoutConstraints = new Hashtable<Integer,MultiLevelLabel>(); 
	private boolean dynamicLabels = true;
	private int maxLevel = 0;
	private int rowSpacing = 0;
	private Alignment axisPosition = Alignment.BOTTOM; //indicates position of axis to which lineLayouter applies to
	private Orientation axisOrientation = Orientation.HORIZONTAL;
	private double maxLevelLabelSize = 0;

	private boolean eliminateOverlappingRowsLabels = true;
	
	//wrapping label text into the space up to the next label of the same level
    private boolean doWordWrap = false;
	
    public boolean getDoWordWrap(){
    	return doWordWrap;
    }
    public void setDoWordWrap(boolean b){
    	doWordWrap = b;
    }

	// shifts the row labels by the given offset, records row top/bottom and returns the space taken by the row
	private double layoutRow(AxisLabel[] rowLabels, int rowIndex, double offset) {
		// These sentinels let the first non-null label set both bounds. A row of only nulls keeps
		// them, but then nothing is recorded.
		double top = Integer.MAX_VALUE;
		double bottom = Integer.MIN_VALUE;
		boolean onlyFakeLabels = true;
		for (int j = 0; j < rowLabels.length; j++) {
			AxisLabel lab = rowLabels[j];
			if (lab == null) continue;
			double startPos = lab.startPosOtherAxis();
			double endPos = lab.endPosOtherAxis();
			// For a horizontal axis the offset is subtracted from y; for a vertical axis it is
			// added to x. With BOTTOM or LEFT the offset is negative, so rows move down or left.
			if (lab.getAxisOrientation() == Orientation.HORIZONTAL) {
				top = Math.min(top, endPos - offset);
				bottom = Math.max(bottom, startPos - offset);
			} else {
				top = Math.min(top, startPos + offset);
				bottom = Math.max(bottom, endPos + offset);
			}
			// Placeholders still widen the row extent but are removed from the row, so they never
			// reach the output array.
			if (lab instanceof FakeLabel) {
				rowLabels[j] = null;
			} else {
				onlyFakeLabels = false;
				if (offset != 0) {
					if (lab.getAxisOrientation() == Orientation.HORIZONTAL) {
						lab.moveToY(endPos - offset);
					} else {
						lab.moveToX(startPos + offset);
					}
				}
			}
		}
		// A row of only placeholders records no top or bottom, so getTopPos and getBottomPos
		// return -1 for its levels.
		if (!onlyFakeLabels) {
			rowTops.put(rowIndex, (int) top);
			rowBottoms.put(rowIndex, (int) bottom);
		}
		double rowSize;
		if (!dynamicLabels) {
			// Needs the entry that updatePreferredDimensions wrote for this row. This size is used
			// even for a placeholder-only row.
			rowSize = rowPreferredSizes.get(rowIndex) + rowSpacing;
		} else if (!onlyFakeLabels) {
			rowSize = bottom - top + rowSpacing;
		} else {
			rowSize = 0;
		}
		return rowSize;
	}
	
	/**
	 * obtains positions of multilevel labels.
	 */
	@Override
    public void layout(AbstractAxisLabel[] labels) {
        rows = prepareMulti(labels, false);
        // Cleared before the empty check, so stale positions from an earlier layout never survive
        // a call with no labels.
        rowTops.clear();
        rowBottoms.clear();
    	
        if (rows == null) return;
        double rowOffset = 0;
        
        for (int i = 0; i < rows.size(); i++) {
        	double currOffset = layoutRow(rows.get(i),i,rowOffset);
    		// The returned row size already contains rowSpacing, so it is not added again here: a
    		// 12-high row with spacing 2 moves the next row by 14. Any alignment other than these
    		// four leaves every row at offset 0.
    		if ((axisPosition == Alignment.TOP) || (axisPosition == Alignment.RIGHT)) {
    			rowOffset += currOffset;
			} else 
				if ((axisPosition == Alignment.BOTTOM) || (axisPosition == Alignment.LEFT)) {
					rowOffset -= currOffset;
				}
        }

        // Refills the caller's array in row order, packing non-null entries from index 0 and
        // leaving the rest null.
        Arrays.fill(labels, null);
        int pos = 0;
        int length = rows.size();
        for (int j=0; j<length; j++){
	        for (AxisLabel l : rows.get(j)) {
	        	if (l == null) continue;
	        	labels[pos++]=l;
	        }
        }
    }

    protected void rowLayout(AxisLabel[] labels) { //row layouter dummy method
    	super.layout(labels);
    }

    @Override
    protected void eliminateOutbound(AbstractAxisLabel[] labels) {
        //eliminating labels that are totaly out of viewport (there may be labels from caption area or labels from lines over viewport area)
        for (int i=0;i<labels.length;i++) {
            // Placeholders are never removed here. Unlike the base class, a label that merely
            // touches start or stop is dropped.
            if (labels[i] == null || labels[i] instanceof FakeLabel) continue;
            if ((labels[i].startPos()>=stop) || (labels[i].endPos()<=start)) labels[i] = null;
        }
    }

	// centers the label in allocated space boundaries
	private void centerLabel(AxisLabel lab, AxisLabel nextLabel, MultiLevelLabel constraints) {
		// Worked example: own position 100, next label at 140, size 50 gives center 120. The end
		// check moves it to 114 and the start check back to 126, so the start check wins when the
		// range is too small.
		boolean _Horizontal = axisOrientation == Orientation.HORIZONTAL;
		double startPos = lab.position();
		// For the last label in a row clearSpace becomes huge, so only the FIXED constraint can
		// select the first branch below.
		double endPos = nextLabel != null ? nextLabel.position()
				: Double.MAX_VALUE;
		Double startBound = startPos;
		Double endBound = nextLabel != null ? endPos : null;
		double clearSpace = endPos - startPos + 1;
		Rectangle2D rect = lab.getBounds(); 
		double height = rect.height;
		double width = rect.width; 
		double size =(_Horizontal ? width
				: height);
		Double startLimit;
		Double endLimit;
		// FIXED, or a label wider than its range, is centered between its own position and the
		// next label (or stop). Otherwise the range is first clipped to the visible start and
		// stop.
		if (constraints.equals(MultiLevelLabel.RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE) || clearSpace < size) {
			//fixed on a range centered
			startLimit = null;
			//will use next or axis coordinate for this purpose
			endLimit = nextLabel == null ? (Double)stop : null;
		}
		else{
			//check distances from chart area
			startLimit = start > startPos ? (Double)start : null;
			endLimit = nextLabel != null && stop >= endPos ? null : (Double)stop;
		}

		startLimit = (startLimit != null) ? startLimit
				: startBound;
		endLimit = (endLimit != null) ? endLimit
				: endBound;

		// Both limits are truncated to int and halved with integer division: 10 and 25 give 17.
		double center = startLimit.intValue()
				+ ((endLimit.intValue() - startLimit.intValue()) / 2);

		if (endBound != null) {
			// exceeds next label start point
			double overlap = Math.max(0, center + size / 2 + 1
					- endBound.intValue());
			center -= overlap;
		}
		// startBound is never null, so this clamp always runs last. The label's left edge minus 1
		// never falls before its own position.
		if (startBound != null) {
			// exceeds own start point
			double overlap = Math.max(0, startBound.intValue()
					- (center - size / 2 - 1));
			center += overlap;
		}
		if (_Horizontal) {
			lab.moveToX(center);
		} else {
			lab.moveToY(center);
		}
	}
	
	private void wrapLabel(AxisLabel curr, AxisLabel next){
		double startPos = curr.position();
		double endPos = next != null ? next.position()
				: stop;
		// The available width is the distance to the next same-level label's position, or to stop
		// for the last one.
		curr.wrap(endPos-startPos);
	}
	
	private void processLabelAlignment(AxisLabel[] rowLabels, int rowIndex){
		// Rows hold no nulls here. Placeholders keep the level of the raised label, which maps to
		// a lower row, so the level filter skips them.
		sort(rowLabels);
		for (int lvl = 1; lvl <= maxLevel; lvl++) {
			if (levelToRowMapping.get(lvl) != rowIndex) continue;
			MultiLevelLabel constraints = getLayoutConstraints(lvl);
	    	for(int curIndex = 0; curIndex < rowLabels.length; curIndex++) {
	    		AxisLabel lab = rowLabels[curIndex];
	    		if(lab.level() != lvl) continue;
	    		
	    		//finds next label at this level
	    		int nextLabelIndex;
	    		AxisLabel nextLabel = null;
	    		for(nextLabelIndex = curIndex + 1;
	                    nextLabelIndex < rowLabels.length; nextLabelIndex++) {
	    	    if(rowLabels[nextLabelIndex].level() == lvl) {
	    	    	nextLabel = rowLabels[nextLabelIndex];
	    	    	break;
	    	    }
	    		}
	    		
	            if(doWordWrap) wrapLabel(lab, nextLabel);
	    		if(	constraints.equals(MultiLevelLabel.RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE) ||
	    			constraints.equals(MultiLevelLabel.RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE)){
	    			centerLabel(lab, nextLabel, constraints);
	    		}
	    		
	    	}
	    }	
	}
	
	// -----for axis correcter-----------------------------------------------------------------
	public int getTopPos(int level) {
		// Returns -1 when the level has no row, or when its row has no recorded bounds (before
		// layout, or a placeholder-only row).
		int retVal = -1;
		Integer row = levelToRowMapping.get(level);
		if (row != null) {
			Integer I = rowTops.get(row);
			if (I != null) retVal = I;
		}
		return retVal;
	}
	
	public int getBottomPos(int level) {
		int retVal = -1;
		Integer row = levelToRowMapping.get(level);
		if (row != null) {
			Integer I = rowBottoms.get(row);
			if (I != null) retVal = I;
		}
		return retVal;
	}
	// ---------------------------------------------------------------------------------------------
	public void setLayoutConstraints(int level, MultiLevelLabel constr) {
		if(level < 1)
		    throw new IllegalArgumentException("\nIllegal label level number: " +
		    	level + "." + "\nLabel level numbering starts at 1.");
		// A null constraint is reported and ignored, and the level keeps its previous constraint.
		if(constr == null) {
			System.err.println("MultiLevelLabel constraint can not be null");
			return;
		}
	    levelLayoutConstraints.put(level, constr);
	}

	public MultiLevelLabel getLayoutConstraints(int level) {
		if(level < 1)
	        throw new IllegalArgumentException("\nIllegal label level number: " +
	        	level + "." + "\nLabel level numbering starts at 1.");
		Object constraints = levelLayoutConstraints.get(level);
		if( constraints != null) return (MultiLevelLabel)constraints;
		return MultiLevelLabel.NULL;
	}
	
	public void setRowSpacing(int spacing) {
		rowSpacing = spacing;
	}

	public double getRowSpacing() {
		return rowSpacing;
	}
	
	public void setAxisParams(boolean isTop, double f) {
		// false always selects BOTTOM, never LEFT or RIGHT. The orientation is left unchanged.
		if (isTop) axisPosition = Alignment.TOP; else
			axisPosition = Alignment.BOTTOM;
	}
	public void setAxisParams(Alignment axisPosition, double f) {
		this.axisPosition = axisPosition;
	}
	public void setAxisParams(Orientation axisOrientation, Alignment axisPosition){
		this.axisOrientation = axisOrientation; this.axisPosition = axisPosition;
	}
	
	public void setDynamicLabels(boolean dynamic) {
		dynamicLabels = dynamic;
	}
	
	public boolean isDynamicLabels() {
		return dynamicLabels;
	}
	
	public void setEliminateOverlappingRowsLabels(boolean eliminate) {
		eliminateOverlappingRowsLabels = eliminate;
	}
	
	public boolean isEliminateOverlappingRowsLabels() {
		return eliminateOverlappingRowsLabels;
	}
	
    @Override
    public void prepare (AbstractAxisLabel[] labels) {
    	prepareMulti(labels, true);
    }
    
    private ArrayList<AxisLabel[]> prepareMulti(AbstractAxisLabel[] labels, boolean isPrepare){
    	// An empty array returns null and keeps maxLevel and the row mapping from the previous
    	// call.
    	if (labels.length == 0) return null;
	    // Sorts the caller's array in place. When any level below the highest has RAISE,
	    // separateRows reads level() of every entry, so the array must then hold no nulls.
	    sort(labels); //sorting by pos (side effect - levels are mixed)
	    maxLevel = findMaxLevel(labels);
    	
		// Must be assigned before layoutRows and updatePreferredDimensions, which both read it.
		levelToRowMapping = getLevelToRowMapping(maxLevel);
        ArrayList<AxisLabel[]> LabelsVectors = 
        	separateRows(labels,levelToRowMapping.size(),maxLevel);
		layoutRows(LabelsVectors, isPrepare);
		if (calculatePreferredDimensions) {
			updatePreferredDimensions(LabelsVectors);
		} 
		return LabelsVectors;
    }    

	/**
	 * calculates on which row the labels of each level are placed. <br> 
	 * The highest level is placed on row 0; every lower level with the
	 * RAISE constraint opens the next row.
	 * @param levels	highest label level
	 * @see MultiLevelLabel#RAISE
	 */
    private Hashtable<Integer, Integer> getLevelToRowMapping(int levels){
    	Hashtable<Integer, Integer> levelToRowMap = new Hashtable<Integer,Integer>();
    	// Worked example: maxLevel 3, level 2 with RAISE and level 1 without gives {3:0, 2:1,
    	// 1:1}.
    	int rows = 1; //start row index from 0

    	levelToRowMap.put(levels, rows-1);
    	//process rest of the levels(if needed)
	    for(int i = levels - 1; i >= 1; i--){
		    if((getLayoutConstraints(i).getValue() & MultiLevelLabel.RAISE.getValue()) != 0) rows++;//only increment rows if this level is raised.
		    	// This runs for every level despite the indentation. A level without RAISE shares
		    	// the row of the level above it.
		    	levelToRowMap.put(i, rows-1);
		}
		
		return levelToRowMap;
    }
    /*
     * @param numRows	number of rows (indexes from 0 to rows-1)
     * @param maxLevel	highest label level
     * @return labels of each row
     */
    private ArrayList<AxisLabel[]> separateRows(AbstractAxisLabel[] labels, int numRows, int maxLevel){
	    ArrayList<AxisLabel[]> LabelsVectorsTemp = new ArrayList<AxisLabel[]>();
	    int row = 0;
	    AxisLabel[] row0Labels = new AxisLabel[labels.length];
		// Works on a copy, so nulling or replacing entries below never touches the caller's array.
		System.arraycopy(labels,0,row0Labels,0,labels.length);
	    LabelsVectorsTemp.add(row,row0Labels);
	    
	    // whether the labels of the level are centered
	    boolean[] isAligned = new boolean[maxLevel + 1];
	    isAligned[0] = false;
	    for (int i = 1; i <= maxLevel; i++) {
	    	MultiLevelLabel constr = getLayoutConstraints(i);
	    	if (	constr.equals(MultiLevelLabel.RAISE_AND_CENTER_FIXED_ON_RIGHT_RANGE) ||
					constr.equals(MultiLevelLabel.RAISE_AND_CENTER_FLOATING_ON_RIGHT_RANGE)) {
	    		isAligned[i] = true;
	    	} else isAligned[i] = false;
	    }
	    
		//for each RAISE level create a new row with labels of this level and below
	    for(int i = maxLevel - 1; i >= 1; i--)  {
	    	if((getLayoutConstraints(i).getValue() & MultiLevelLabel.RAISE.getValue()) == 0) 
		    	continue;
	    	
	    	//calculating number of labels to be copied to the new row
	    	int numLabelsToRaise = 0;
		    // Scans the newest row, which after each raise holds only labels of level <= i, so
		    // every further RAISE level splits that row again.
		    for (int j = 0; j < LabelsVectorsTemp.get(row).length; j++){
		    	if ((LabelsVectorsTemp.get(row))[j].level()<=i)
    	    		numLabelsToRaise++; 
		    }
    	    	    
		    AxisLabel[] labelsToRaise = LabelsVectorsTemp.get(row);
		    AxisLabel[] newRow = new AxisLabel[numLabelsToRaise];
		    row++;
		    LabelsVectorsTemp.add(row,newRow);
		    int labIdx = -1;
		    for (int j = 0; j < labelsToRaise.length; j++) {
		    	if (labelsToRaise[j].level() <= i) {
		    		labIdx++;
		    		newRow[labIdx] = labelsToRaise[j];
		    		if(eliminateOverlappingRowsLabels){
		    			//raised label leaves a placeholder unless the level above is centered
		    			labelsToRaise[j] = isAligned[labelsToRaise[j].level()+1] ? null
		    					: (AxisLabel)new FakeLabel(labelsToRaise[j]);
		    		}
		    		else {
		    			// Without elimination, the raised label leaves no placeholder in the row
		    			// above.
		    			labelsToRaise[j] = null;
		    		}
		    	}//endif j.level <= i
		    }//end for j
	    }//end for i levels
	    
	    for(int i=0;i<LabelsVectorsTemp.size();i++){
	    	LabelsVectorsTemp.set(i,eliminateNulls(LabelsVectorsTemp.get(i)));
	    }
	    
	    return LabelsVectorsTemp;
    }
    
	static AxisLabel[] eliminateNulls(AxisLabel[] src) {
		ArrayList<AxisLabel> av = new ArrayList<AxisLabel>();
		for (AxisLabel l : src) {
		    if (l != null) av.add(l);
		}
		return av.toArray(new AxisLabel[av.size()]);
	}
    
    private void layoutRows(ArrayList<AxisLabel[]> labelsVector, boolean preparePhase){
	    // Per-row base passes run with sparse mode off and without recomputing preferred sizes, so
	    // prefferedHeight and prefferedWidth are set only by updatePreferredDimensions. Both flags
	    // are restored after the loop.
	    boolean oldSparseMode = sparseMode;
	    setSparseMode(false);
	    boolean old_crd = calculatePreferredDimensions;
	    calculatePreferredDimensions = false;

	    for(int i=0; i < labelsVector.size(); i++ ){
	    	AxisLabel[] thisRow = labelsVector.get(i);
	    	// Alignment and wrapping run before the base prepare or layout of the row.
	    	processLabelAlignment(thisRow,i);

	        if (preparePhase) {
	        	rowPrepare(thisRow);
	        } else {
		        rowLayout(thisRow);
	        }
	    }
	    setSparseMode(oldSparseMode);
	    calculatePreferredDimensions = old_crd;
    }
     
    private void updatePreferredDimensions(ArrayList<AxisLabel[]> labelsVector) {
    	prefferedHeight = 0;
		prefferedWidth = 0;
		maxLevelLabelSize = 0;
    	rowPreferredSizes.clear();
    	
		for(int i=0; i<labelsVector.size(); i++ ){
			Rectangle2D curRect;
			double thisRowHeight = 0;
			double thisRowWidth = 0;
	    	AxisLabel[] thisRow = labelsVector.get(i);
	    	for (int j=0; j<thisRow.length; j++) {
					if (thisRow[j] == null) continue;
					// With dynamic labels, placeholders add no size.
					if (!(thisRow[j] instanceof FakeLabel)) {
						curRect = (thisRow[j]).getBounds();
						thisRowHeight = Math.max(thisRowHeight, curRect
								.getHeight());
						thisRowWidth = Math.max(thisRowWidth, curRect
								.getWidth());
					}
					else if(!dynamicLabels){
						//fixed rows reserve the size of the raised label
						curRect = ((FakeLabel)thisRow[j]).getOldLabel().getBounds();
						thisRowHeight = Math.max(thisRowHeight, curRect
								.getHeight());
						thisRowWidth = Math.max(thisRowWidth, curRect
								.getWidth());
					}
			}
			if (axisOrientation == Orientation.HORIZONTAL) {
				// Worked example: rows of 12 and 10 with spacing 3 give 12+3+10+3, and subtracting
				// the trailing 3 below leaves 25.
				prefferedHeight += thisRowHeight +rowSpacing;
				prefferedWidth = Math.max(prefferedWidth, thisRowWidth);
				// maxLevel always maps to row 0, so this records row 0's size.
				if (i == levelToRowMapping.get(maxLevel)){
					maxLevelLabelSize = thisRowHeight;
				}
				rowPreferredSizes.put(i, thisRowHeight);
			} else {
				prefferedHeight = Math.max(prefferedHeight, thisRowHeight);
				prefferedWidth += thisRowWidth +rowSpacing;
				if (i == levelToRowMapping.get(maxLevel))
					maxLevelLabelSize = thisRowWidth;
				rowPreferredSizes.put(i, thisRowWidth);
			}
		} //for(int i=0; i<labelsVector.size(); i++ )
		if (axisOrientation == Orientation.HORIZONTAL)
			prefferedHeight -= rowSpacing;
		else
	    	prefferedWidth -= rowSpacing;
	}
    
    protected void rowPrepare(AxisLabel[] labels){
    	super.prepare(labels);
    }

    // narrow placeholder left in place of a label moved to another row
    private class FakeLabel extends AxisLabel{
        
    	private static final long serialVersionUID = -1681773022587895074L;
    	private AxisLabel oldLabel = null;

        FakeLabel(AxisLabel asource) {
           super(asource.level(),
        		   new Rectangle2D(asource.getBounds()),
        		   null, null, null, null,
        		   asource.getAxisOrientation(),-1,
        		   /*fake*/true);
           oldLabel = asource;
           // The width below uses integer division and is always odd: spacing 4 gives 5/2*2+1 = 5,
           // and spacing 5 gives 7.
           int minLabelSpacing = MultiLevelLabelLayouter.this.getMinimumLabelSpacing()+1;
           if(wrappedBounds != null){
	           // Anchor point: relativePosition 0 gives the box middle. With x 100 and width 40
	           // that is 120, while relativePosition 1 gives 100.
	           double centre = wrappedBounds.x + ( wrappedBounds.width/2.0) 
	           - ((wrappedBounds.width/2.0) * oldLabel.getPainter().getRelativePosition());
	           wrappedBounds.x = ( centre - (minLabelSpacing/2.0));
	           wrappedBounds.width = minLabelSpacing/2 * 2 + 1 ;
	           area = new Area(super.bounds);
           }
           else{
	           double centre = bounds.x + ( bounds.width/2.0) 
	           	- ((bounds.width/2.0) * oldLabel.getPainter().getRelativePosition());
	           bounds.x = ( centre - (minLabelSpacing/2.0));
	           bounds.width = minLabelSpacing/2 * 2 + 1 ;
	           area = new Area(super.bounds);
           }
        }
    	
    	@Override
		public Rectangle2D getLabelAreaBounds(Rectangle2D r) {
			// Overwrites r with the narrowed bounds and returns the same object.
			r.setFrame(super.getBounds());
			return r;
		}
    	
    	AxisLabel getOldLabel(){
    		return oldLabel;
    	}
    	
    }//end FakeLabel
    
    public double getMaxLevelLabelSize(){
    	return maxLevelLabelSize;
    }
    
}
