package lt.selmera.chart.util;

import lt.selmera.util.ArrayUtils;

/**
 * This class places labels around a circle. It first separates overlapping labels, then shifts
 * strained labels within the upper or lower half so they fit inside the bounds.
 */
public class CircularLabelLayouter {
public interface Label {
	public double getAngle();
	public int getStress();
	
	public int getStrain();
	public void findStrain();
	public int xOffsetFromCenter();
	public int yOffset();
	
	public int findOffsetFromLabel(Label label);
	public void setOffsetFromUpperLabel(int y);
	public void findOffsetFromUpperBound();
	public void findOffsetFromLowerBound();
	public int getOffsetFromUpperLabel();
	public int getOffsetFromLowerLabel();
	
	public boolean intersects(Label label);
	public void adjustPosition(Label label);
	public int move(int distance, Label keepStillLabel);
}

private static final int upperHalf=1;
private static final int lowerHalf=0;
private HalfPlane halfPlanes[] = new HalfPlane[2];
private boolean hasStrain = false;

/**
 * The steps must run in this order: sort, resolve overlaps, then measure strain. If no label is
 * strained, the layout ends after overlap resolution.
 */
public void layout(Label labels[]) {
	int fallbackFlag = Graphics2DFallback.fallbackFlag;
	//the labels are sorted according to the absolute value of their
	//sines.  labels directly on the pole are first, then the labels
	//nearest those, etc.
	sortLabels(labels);
        
	//overlapping labels are moved apart.
	resolveOverlaps(labels);
	
	//if no labels are strained, the algorithm is finished.
	hasStrain = updateStrains(labels);
	if(!hasStrain) return;
        
	//each label is put into the upper or lower half plane, according to 
	//the sine of the label's angle.
	halfPlanes[0] = new HalfPlane(labels, upperHalf);
	halfPlanes[1] = new HalfPlane(labels, lowerHalf);
        
	//each half plane is analyzed.
	boolean flag = fallbackFlag != 0;
	for(int p = 0; flag || p < halfPlanes.length; p++) {
		flag = false;

		//looking for half planes with strained labels
		if(halfPlanes[p].strained) {

			// This is the plane's own array, so sorting it reorders the plane. The array has
			// trailing nulls, and the comparator sorts them last, so the first count entries are
			// this plane's labels.
			Label[] orderedLabels = halfPlanes[p].labels;

			halfPlanes[p].sortLabels(orderedLabels);
			halfPlanes[p].adjustOffsets();
			halfPlanes[p].computeOverhangs();

			//searching for labels cut off at the upper boundary of their plane
			if(halfPlanes[p].upperOverhang > 0) {

				//moving the labels one by one, starting at the top one,
				//until the upper overhang is used up
				int top = halfPlanes[p].upperOverhang;
				// distance becomes 1 once the upper overhang is used up, and the next pass then
				// leaves the loop.
				int distance = 0;

				boolean flag0 = fallbackFlag != 0;
				for(int i = 0; flag0 || i < halfPlanes[p].count; i++) {
					flag0 = false;
					int label = 0;
					// Each label moves relative to the label above it; the top label is passed
					// itself.
					if(i > 0) label = i-1;

					if(distance == 0) {
						int j = orderedLabels[i].move(top,
							orderedLabels[label]);
						j = orderedLabels[i].getOffsetFromLowerLabel()+j;
						top -= j;
						if(top <= 0) {

							//the upper overhang is used up
							top =
							orderedLabels[i].getOffsetFromLowerLabel()-
							Math.abs(top);
							distance = 1;
						}
					} else break;
				}

				halfPlanes[p].adjustOffsets();
				halfPlanes[p].computeOverhangs();
			}

			//sum of the offsets of the labels from their upper neighbours
			int slack = 0;
			boolean flag1 = fallbackFlag != 0;
			for(int i = 0; flag1 || i < halfPlanes[p].count; i++) {
				flag1 = false;
				slack += orderedLabels[i].getOffsetFromUpperLabel();
			}

			//searching for labels cut off at the lower boundary of their plane
			if(slack > 0 && halfPlanes[p].lowerOverhang > 0) {

				int n = halfPlanes[p].lowerOverhang;
				// The shift is capped by the available slack. An overhang of 30 with a slack of 20
				// moves labels by 20.
				if(slack < n) n = slack;

				//finding the lowest label from which on the labels are moved
				int start = 0;
				// This walks upward, subtracting each gap, until the overhang is covered. The
				// label reached there is the highest one that has to move.
				for(int i = halfPlanes[p].count - 1; i >= 0; i--) {
					n -= orderedLabels[i].getOffsetFromUpperLabel();
					if(n <= 0 || i == 0) {
						start = i;
						break;
					}
				}

				for(int i = start; i < halfPlanes[p].count; i++) {
					int label = start;
					if(i > start) label = i - 1;
					// For example, with an overhang of 10 and gaps of 8 and 4 above the last two
					// labels, start is the next-to-last label. It moves up by 6 and the last label
					// moves up by 10.
					n += orderedLabels[i].getOffsetFromUpperLabel();
					orderedLabels[i].move(-n, orderedLabels[label]);
				}
			}
		}
	}
}

/*********************************************************************************************************
 * Sorts the labels in order of the absolute magnitude of their sines.
*********************************************************************************************************/

   protected int compareLabels(Label l1, Label l2) {
   	// Labels are ordered by descending absolute sine, so the labels nearest the poles come first.
   	// Sines that differ by less than 0.0001 compare as equal.
   	return (int)(Math.abs(Math.sin(l2.getAngle()))*10000)-
             (int)(Math.abs(Math.sin(l1.getAngle()))*10000);
   }

   private void sortLabels(Label labels[]) {
	ArrayUtils.sort(labels, new ArrayUtils.Comparator() {
	    	
	   public int compare(Object x, Object y) {
	    		
		// Null entries are sorted to the end.
		if(x == y) return 0;
		    if(x == null) return 1;
		    if(y == null) return -1;
		    else return compareLabels((Label)x, (Label)y);
	    }
	    	
	});  
   }

/*********************************************************************************************************
 * Finds overlaps among the labels and resolves them by adjusting the position of the overlapping label.
 * Stops at the first missing label.
*********************************************************************************************************/
    
   private void resolveOverlaps(Label labels[]) {
   	int fallbackFlag = Graphics2DFallback.fallbackFlag;
   	boolean flag0 = fallbackFlag != 0;
    	for(int i = 0; flag0 || i < labels.length; i++) {
    		flag0 = false;
    		Label label1 = labels[i];
        	if(label1 != null) {
        		boolean flag1 = fallbackFlag != 0;
        		for(int k = i-1; flag1 || k >= 0; k--) {
				flag1 = false;
			    	// After an adjustment, k is set to i and then decremented by the loop. The
			    	// moved label is therefore checked again against every earlier label.
			    	if(label1.intersects(labels[k]) && k != i) {
                			label1.adjustPosition(labels[k]);
			        	k = i;
			    	}
        	        }
        	} else break;
    	}
   }

/*********************************************************************************************************
 * Computes the strain of each label.  A true value is returned if any strained labels were found, a false
 * result means the algorithm is finished.
*********************************************************************************************************/
    
   private boolean updateStrains(Label labels[]) {
   	boolean strained=false;
	boolean flag0 = Graphics2DFallback.fallbackFlag != 0;
	    	
    	for(int j = 0; flag0 || j < labels.length; j++) {
    		flag0 = false;
        	Label currentLabel = labels[j];
		    // missing labels are sorted last
		    if(currentLabel == null) break;
		    currentLabel.findStrain();
        	if(currentLabel.getStrain() > 0) strained = true;
	}

    	return strained;
    }

/*********************************************************************************************************
 * The half plane objects facilitate label manipulation based on top to bottom position.
*********************************************************************************************************/
    
    private class HalfPlane {
    
    	private Label labels[];
    	private int count = 0;
    	private int upperOverhang = 0;
    	private int lowerOverhang = 0;
    	private boolean strained = false;

/*********************************************************************************************************
 * Collects the labels lying in the given half plane, noting whether any of them is strained.
*********************************************************************************************************/

	public HalfPlane(Label labels[], int halfPlaneId) {
		int nodeCount = 0;
		// The array is sized for all labels, but only the first count slots are filled and the
		// rest stay null.
		this.labels = new Label[labels.length];
  		boolean flag0 = Graphics2DFallback.fallbackFlag != 0;
		for(int i = 0; flag0 || i < labels.length; i++) {
			flag0 = false;
			if(labels[i] == null) break;
			double angle = labels[i].getAngle();
			if(halfPlaneId == upperHalf && (Math.sin(angle)) > 0) {
				this.labels[nodeCount] = labels[i];
				nodeCount += 1;
				if(labels[i].getStrain() > 0) strained = true;
			}
				
			if(halfPlaneId == lowerHalf && (Math.sin(angle)) <= 0) {
				this.labels[nodeCount] = labels[i];
				nodeCount++;
				if (labels[i].getStrain() > 0)
					strained = true;
			}
		}
		count = nodeCount;
	}

	private int compareYOffsets(Label a, Label b) { 
		// Labels are ordered by ascending y offset, so the topmost label comes first.
		return (a.yOffset() - b.yOffset());
	}

	/**  * Sorts the labels in order of their y offsets  */
	public void sortLabels(Label[] labels) {
		ArrayUtils.sort(labels,
				new ArrayUtils.Comparator() {
				public int compare(Object x, Object y) {
					if (x == y) return 0;
					if (x == null) return 1;
					if (y == null) return -1;
					
					return compareYOffsets((Label)x, (Label)y);
					}
                        });
			}

		public void computeOverhangs() {
			// This requires at least one label; layout calls it only for strained planes, which
			// always have one. A negative gap to the upper or lower bound becomes the overhang.
			int top = this.labels[(int) 0].getOffsetFromUpperLabel();
			if (top < 0)
				this.upperOverhang = Math.abs(top);

			int bottom = (this.labels[(this.count-1)]).getOffsetFromLowerLabel();
			if (bottom < 0)
				this.lowerOverhang = Math.abs(bottom);
			}
		public void adjustOffsets() {
			boolean flag0 = Graphics2DFallback.fallbackFlag != 0;
			// The labels must already be sorted top to bottom. The top label is measured against
			// the upper bound, each later label against the label above it, and the last label
			// against the lower bound.
			this.labels[(int) 0].findOffsetFromUpperBound();

			for(int i = 0; flag0 || i < this.count-1; i++) {
				flag0 = false;
				Label currentLabel = this.labels[i];
				int nextYOffSet = currentLabel.findOffsetFromLabel(labels[i + 1]);
				labels[(i + 1)].setOffsetFromUpperLabel(nextYOffSet);
			}

			this.labels[(count - 1)].findOffsetFromLowerBound();
		}
	}
}
