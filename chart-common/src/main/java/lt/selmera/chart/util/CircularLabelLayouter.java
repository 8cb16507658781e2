package lt.selmera.chart.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * CircularLabelLayouter allows to programmatically lay out 
 * Label objects around a circle in such 
 * a way that they don't overlap but are as close to the circumference of the pie 
 * as possible.  
 * 
 * CircularLabelLayouter differentiates between attributes of the Label object - 
 * position in polar coordinates and position in rectangular coordinates (x and y). The former 
 * are referred to as 'position' while the latter are referred to as 'offset' because they 
 * are position relative to a label adjusting the position to avoid intersection.
 */
public class CircularLabelLayouter
{
	
	/**
	 * Label is the interface intended for objects that are laid out by this algorithm 
	 * and implemented by client code.
	 */
	public static interface Label
	{
		/** 
		 * returns angle of the label's position in radians.
		 */
		public double getAngle();

		/**
		 * returns label's stress
		 */
		public int getStress();
		
		/**
		 * returns label's strain
		 */
		public int getStrain();
		
		/**
		 * Determines whether this label overlaps another label.
		 * @param l label that possibly overlaps with this label
		 * @return true if the labels overlap
		 */		
		public boolean intersects(Label l);
		
		/**
		 * adjust originally calculated x position of this label to accomodate
		 * the position of another label
		 * @param l label that this label needs to distance itself from
		 */
	    public void adjustPosition(Label l);
	    
	    /**
	     * Horizontal offset of the label from the circle center.
	     */
	    public int  xOffsetFromCenter();
	    
	    /**
	     * determines the strain of this label
	     */	    
	    public void findStrain();
		
	    /**
	     * Offset of this label from l.
	     */
	    public int findOffsetFromLabel(Label l);
		
	    public int yOffset();
		
	    /**
	     * move the label by yOffset and return actual yOffset.
	     * @param yOffset the beginning offset (analogous to strain) to decline by intersection with the label below
	     * @param intersectingLabel the label that could intersect this label as the result of moving by yOffset
	     * @return the actual offset by which the label moved
	     */
	    public int move(int yOffset, Label intersectingLabel);
		
	    public void setOffsetFromUpperLabel(int offset);
	    
	    public void findOffsetFromUpperBound();
		
	    public void findOffsetFromLowerBound();
		
	    public int getOffsetFromUpperLabel();
		
	    public int getOffsetFromLowerLabel();
		
	}

	/**
	 * If excessive strain is detected, the algorithm splits labels around a 
	 * horizontal line on the chart. 
	 * <code>HalfPlane</code> holds the lower or the upper part of the labels collection to 
	 * lay them out independently. 
	 */
	private static class HalfPlane
	{
		/**
		 * hpLabels contains the labels of this half plane
		 */
		private Label[] hpLabels;

		/**
		 * contains the real number of labels in this halfPlane; 
		 */
		private int lCount = 0;

		private int strainFromTop = 0;

		private int strainFromBottom = 0;

		/**
		 * Is excessive strain in this HalfPlane
		 */
	    private boolean stainFound = false;
	    
		/**
		 * Constructs a new object.
		 */
		public HalfPlane(Label[] labels, int halfPlane)
		{
			super();
			int labelCount = 0;

			// Sized for all input labels, so the entries past lCount stay null.
			hpLabels = new Label[labels.length];
			int compare = 0;
			double labelPos;
			for (Label l : labels)
			{
				if (l != null)
				{
					labelPos = l.getAngle();
					// Labels with sin(angle) above 0 go to the positive half; those at or below 0,
					// including angles 0 and pi, go to the negative half. So every non-null label
					// lands in exactly one half plane.
					if ((halfPlane == POSITIVE) && (compare < StrictMath.sin(labelPos)))
					{
						hpLabels[labelCount] = l;
						labelCount++;
						// The half plane is adjusted later only if at least one of its labels
						// reports strain.
						if(l.getStrain() > 0)	stainFound = true;
					}	
					
					if ((halfPlane == NEGATIVE) && (compare >= StrictMath.sin(labelPos)))
					{
						hpLabels[labelCount] = l;
						labelCount++;
						if(l.getStrain() > 0)	stainFound = true;
					}					
				}
			}
			lCount = labelCount;
		}

		private int compareLabels(Label aLabel, Label bLabel) {
			return aLabel.yOffset() - bLabel.yOffset();
		} 
		
		public void sort(Label[] labels)
		{
			// Orders by yOffset ascending with nulls last, so the real labels occupy indexes
			// 0..lCount-1.
			Arrays.sort(labels, new Comparator<Label>()
			{

				public int compare(Label arg0, Label arg1)
				{
					if (arg0 == arg1)
						return 0;

					if (arg0 == null)
						return 1;

					if (arg1 == null)
						return -1;

					return compareLabels(arg0, arg1);
				}

			});
		}

		public void findStrains()
		{
			// Requires lCount >= 1. A negative offset means overlap, and its magnitude becomes the
			// strain.
			int topOffset = hpLabels[0].getOffsetFromUpperLabel();
			if (topOffset < 0)
				strainFromTop = Math.abs(topOffset);

			int bottomOffset = hpLabels[lCount - 1].getOffsetFromLowerLabel();
			if (bottomOffset < 0)
				strainFromBottom = Math.abs(bottomOffset);
		}

		/**
		 * Order matters: the top bound first, then each adjacent pair, then the bottom bound. The
		 * gap between labels i and i+1 is stored on label i+1 as its offset from the upper label.
		 */
		public void findLabelsOffsets()
		{
		    // get offset of the top label from the upper bound
		    hpLabels[0].findOffsetFromUpperBound();
		    
		    // get offset of all labels from lower labels
		    for (int i=0; i < lCount - 1; i++)
		    {
		    	int offset = hpLabels[i].findOffsetFromLabel(hpLabels[i+1]);
		    	hpLabels[i+1].setOffsetFromUpperLabel(offset);
		    }
		    	
		    // get offset of the bottom label from the lower bound
		    hpLabels[lCount-1].findOffsetFromLowerBound();
		}
	}

	private static final int POSITIVE = 1;
	private static final int NEGATIVE = 0;
	private HalfPlane[] halfPlanes = new HalfPlane[2];
	private boolean outOfBounds = false;

	/**
	 * lay out Label objects along a circular path. Most of the time it is possible to
	 * draw labels clockwise, with the label's beginning at the angle around the circle
	 * of the label's position (the angle being label's pie segment's bisect).
	 * 
	 * The caller is responsible for positioning the labels on the drawing surface based
	 * on the fact that the label's rectangular and polar positions may not be the same
	 * any more. 
	 * 
	 * If the labels are too big for the the circumference of the circle and the path along the
	 * circumference would result in collisions between labels, the labels are laid out
	 * along two paths - the top half of circle and the bottom half.
	 * 
	 * @param labels an array of Label objects. It is assumed that the array is unordered 
	 * and a mix of null and valid label objects.
	 * The array will be lastly adjusted for vertical position.
	 * 
	 */
	public void layout(Label[] labels)
	{
		//1 sort the collection according to the 'polar' position
		// highest to lowest position 
		sort(labels);

		//2 distribute the label along the circumference so that no two labels overlap significantly.
		shiftOverlapping(labels);
		
		// 3 Detect strain - the vertical uncovered distance -on the collection of the labels.
		outOfBounds = detectStrain(labels);

		// Without strain the layout ends after the shifting step, and no half planes are built.
		if (!outOfBounds)
			return;

		// 4 split collection into two halfPlanes - above and below a horizontal line through the chart center.
		halfPlanes[0] = new HalfPlane(labels, POSITIVE);
		halfPlanes[1] = new HalfPlane(labels, NEGATIVE);

		for (HalfPlane hp : halfPlanes)
		{
		    // A half plane whose labels carry no strain keeps its positions unchanged.
		    if (!hp.stainFound) continue;
			// This is the same array as hp.hpLabels, so sorting it also reorders the half plane
			// for the offset methods.
			Label[] sortedByVerticalPosition = hp.hpLabels;
			// 5 sort each half-plane collection according to the vertical offset.
			hp.sort(sortedByVerticalPosition);

			// 6 find labels' vertical offsets
			hp.findLabelsOffsets();

			// 7 find strains
			hp.findStrains();

			// 8a - distribute top strain
			if (hp.strainFromTop > 0)
			{
				int strain = hp.strainFromTop;

				int startOfViableLabels = 0;
				boolean viableLabelFound = false;

				// Pushes labels from the top down. Each label absorbs its own move plus the gap
				// below it. Example: strain 10, label 0 moves 4 with a gap of 3 below, leaving 3;
				// label 1 moves 2 with a gap of 2, strain drops below 0 and the loop stops.
				for (int i = 0; i < hp.lCount; i++)
				{
					int previous = 0;
					if (i > 0)
					{
						previous = i - 1;
					}

					if (viableLabelFound)
						break;

					// For the first label, previous is index 0, the label itself.
					int offset = sortedByVerticalPosition[i].move(strain, sortedByVerticalPosition[previous]);
					strain -= sortedByVerticalPosition[i].getOffsetFromLowerLabel() + offset;
					if (strain <= 0)
					{
						strain = sortedByVerticalPosition[i].getOffsetFromLowerLabel() - Math.abs(strain);
						viableLabelFound = true;
					}
				}
				// recalculate offsets
				hp.findLabelsOffsets();
				hp.findStrains();
			}

			// 8b - distribute bottom strain
			int totalOffset = 0;
			// The sum of all gaps above the labels; negative gaps reduce it.
			for (int i = 0; i < hp.lCount; i++)
			{
				if (sortedByVerticalPosition[i].getOffsetFromUpperLabel() > 0)
				{
				}
				totalOffset += sortedByVerticalPosition[i].getOffsetFromUpperLabel();
			}
			if (totalOffset > 0)
			{
				if (hp.strainFromBottom > 0)
				{
					int strain = hp.strainFromBottom;
					// The upward shift never exceeds the total gap that is available.
					if (totalOffset < strain)
						strain = totalOffset;

					int startOfViableLabels = 0;
					// Walks up from the bottom label until the gaps cover the strain, or until
					// index 0 is reached. startOfViableLabels is the first label that will move.
					for (int i = hp.lCount - 1; i >= 0; i--)
					{
						strain -= sortedByVerticalPosition[i].getOffsetFromUpperLabel();
						if (strain <= 0 || i == 0)
						{
							startOfViableLabels = i;
							break;
						}
					}
					for (int i = startOfViableLabels; i < hp.lCount; i++)
					{
						int previous = startOfViableLabels;
						if (i > startOfViableLabels)
							previous = i - 1;

						// Adds back each label's gap, so the labels below move further up than
						// those above them.
						strain += sortedByVerticalPosition[i].getOffsetFromUpperLabel();
						sortedByVerticalPosition[i].move(-strain, sortedByVerticalPosition[previous]);
					}
				}
			}
		}
	}

	/**
	 * Protected so that subclasses can change the order. Sorts by descending |sin(angle)|, scaled
	 * by 10000 and truncated. For example, sin 0.5 gives 5000, so angles whose sines differ by
	 * less than 0.0001 compare as equal.
	 */
	protected int compareLabels(final Label a, final Label b)
	{
		// by default the greater position gets placed higher.
		return 	(int) (Math.abs(StrictMath.sin(b.getAngle()) ) * 10000) - 
				(int) (Math.abs(StrictMath.sin(a.getAngle())) * 10000);
	}

	private void sort(final Label[] labels)
	{
		// Nulls are sorted last, so a mixed input array is handled.
		Arrays.sort(labels, new Comparator<Label>()
		{
			public int compare(Label a, Label b)
			{
				if (a == b)
					return 0;

				if (a == null)
					return 1;

				if (b == null)
					return -1;

				return compareLabels(a, b);
			}
		});
	}

	/**
	 * Adjusts the positions of labels that intersect any preceding label.
	 * @param labels array of labels to check
	 */
	private void shiftOverlapping(Label[] labels)
	{

		// look at the x zone of a label
		Label current;
		// Labels are compared only with those earlier in the sorted order, so labels near the top
		// or bottom of the circle keep their positions.
		for (int i = 0; i < labels.length; i++)
		{
			current = labels[i];
			if (current == null)
				continue;

			int j = i - 1;
			while (j >= 0)
			{
				if (labels[j] != null && current.intersects(labels[j]) && j != i)
				{
					current.adjustPosition(labels[j]);
					// the position has just changed, so the search over the
					// preceding labels restarts.  
					j = i;
				}
				j--;
			}
		}

	}

	private boolean detectStrain(final Label[] labels)
	{
		boolean stainDetected = false;
		for (Label label : labels)
		{
			if (label != null)
			{
				label.findStrain();
				if (label.getStrain() > 0)
				{
					// No stop here: each label gets its strain, so both half planes see theirs.
					stainDetected = true;
				}
			}
		}
		return stainDetected;
	}
}
