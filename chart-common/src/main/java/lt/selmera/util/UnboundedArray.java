package lt.selmera.util;

/**
 * Holds values over any int index range, negatives included, with storage at data[index -
 * minIndex].
 */
@Deprecated
public class UnboundedArray{
	protected int initialGrowSize = 50;
	protected int minIndex;
	protected int firstIndex, lastIndex;
	protected Object[] data;
	
	public UnboundedArray()	{
		reset();
	}
	
	public int getFirstIndex() {
		return firstIndex;
	}
	
	public int getLastIndex() {
		return lastIndex;
	}
	
	/**
	 * firstIndex > lastIndex marks the empty state, and data is then null.
	 */
	private void reset() {
		minIndex = Integer.MAX_VALUE;
		data = null;
		firstIndex = Integer.MAX_VALUE;
		lastIndex = Integer.MIN_VALUE;
	}
	
	
	public void removeAll() {
		reset();
	}
	
	public void set(int index, Object value) {
		allocateIndex(index);
		data[index-minIndex] = value;
	}
	
	
	public Object get(int index) {
		// Any index outside [firstIndex, lastIndex] returns null without touching data, which also
		// covers the empty state.
		if(index < firstIndex || index > lastIndex) return null;
		else return data[index-minIndex];
	}
	
	/**
	 * Removes the inclusive range si..ei and shifts the later elements down by n. Example: with
	 * elements 0..9, deleting 3..4 copies 5..9 to 3..7, nulls 8..9 and sets lastIndex to 7.
	 */
	public void deleteRange(int si, int ei) {
		int n = ei - si + 1;
		// outside the array bounds, no elements to remove.
		if(si > lastIndex) return;
		
		// free the remaining elements.
		else if (ei >= lastIndex) {
			for(int i=Math.max(firstIndex, si); i<=lastIndex; i++)
				data[i-minIndex] = null;
			lastIndex = si-1;
		}
		
		// shift the data down and free the rest.
		else if (si > firstIndex) {
			System.arraycopy(data, ei+1-minIndex, data, si-minIndex, lastIndex-ei);
			for(int i=lastIndex-n+1; i<=lastIndex; i++)
				data[i-minIndex] = null;
			
			lastIndex -= n;
		}
		
		// index range to remove at the beginning
		else /*si <= firstIndex*/ {
			for(int i=Math.max(firstIndex, si); i<=ei; i++)
				data[i-minIndex] = null;
			firstIndex = Math.max(firstIndex, ei+1);
			firstIndex -= n;
			lastIndex -= n;
			minIndex -= n;
		}
	}
	
	/**
	 * Opens a null gap at si..ei by shifting the elements from si upward by n. Example: with
	 * elements 0..9, inserting 3..4 moves 3..9 to 5..11.
	 */
	public void insertRange(int si, int ei) {
		int n = ei - si + 1;
		// beyond boundaries, nothing to shift.
		if(si > lastIndex) return;
		
		// set minSize to 1/2 of the current data array size.
		int minSize = data != null ? data.length/2 : initialGrowSize;
		
		// data should be shifted up, and free the remaining elements.
		if (si > firstIndex) {
			int dSize = lastIndex-firstIndex+1;
			// When the array is too small, the new one adds minSize of slack, half of it placed
			// before firstIndex.
			if ((lastIndex-minIndex+1+n) > data.length) {
				int minSize2 = minSize/2;
				Object[] tData = new Object[dSize+n+minSize];
				System.arraycopy(data, firstIndex-minIndex, tData, minSize2, si-firstIndex);
				System.arraycopy(data, si-minIndex, tData, ei+1-firstIndex+minSize2, lastIndex-si+1);
				data = tData;
				minIndex = firstIndex - minSize2;
			} else {
				System.arraycopy(data, si-minIndex, data, ei+1-minIndex, lastIndex-si+1);
				for(int i=si; i<=ei; i++)
					data[i-minIndex] = null;
			}
			lastIndex += n;
		}
		else {
			// When the gap starts at or before firstIndex, every element moves by n through index
			// arithmetic alone, with no copying.
			firstIndex += n;
			lastIndex += n;
			minIndex += n;	
		}	
	}
	
	
// allocate index makes sure that the internal array can hold the specified index.	
private void allocateIndex(int ix) {
	// The slack is half the current array length, or initialGrowSize when there is no array yet.
	// Example: set(100) on an empty array allocates 51 slots with minIndex 75, so indexes 75..125
	// fit.
	int dSize = data != null ? data.length/2 : initialGrowSize;
	if (firstIndex > lastIndex) {
		data = new Object[dSize+1];
		minIndex = ix - dSize/2;
		firstIndex = ix;
		lastIndex = ix;
	} else {
		if(ix < minIndex) {
			int existingD = lastIndex-firstIndex+1;
			int reqD = lastIndex-ix+1;
			
			// if the required range still fits with some slack, the data is shifted 
			// to the right within the array. 
			// Otherwise a new and bigger array will be allocated.
			int minSize2 = dSize/2;
			// The data is shifted in place only while the needed span plus a third of the slack
			// still fits. Otherwise a larger array is allocated.
			if(reqD + dSize/3 < data.length) {
				
				int nMinIndex = ix-dSize/4;
				
				// move data
				System.arraycopy(data, firstIndex-minIndex, data, firstIndex-nMinIndex, existingD);
				
				// nullify elements in the beginning
				for(int i=firstIndex-minIndex; i<(firstIndex-nMinIndex); i++)
					data[i] = null;
				
				minIndex = nMinIndex;
			}
			else{
				// create a new array
				Object tData[] = new Object[reqD + dSize];
				// The new array places ix minSize2 slots after its start.
				System.arraycopy(data, firstIndex-minIndex, tData, firstIndex-ix+minSize2, existingD);
				data = tData;
				
				// calculate the new min.index
				minIndex = ix - minSize2;
			}
			firstIndex = ix;
			
		}
		else if(ix >= minIndex+data.length){
			int existingD = lastIndex-firstIndex+1;
			int reqD = ix - firstIndex + 1;
			
			// if the required range still fits with some slack, the data is shifted 
			// to the left within the array. 
			// Otherwise a new and bigger array will be allocated.
			int minSize2 = dSize/2;
			if(reqD + dSize/3 < data.length) {
				
				int nMinIndex = ix - reqD - dSize/4;
				
				// move data
				System.arraycopy(data, firstIndex-minIndex, data, firstIndex-nMinIndex, existingD);
				
				// nullify the freed elements at the end.
				for(int i = lastIndex-nMinIndex+1; i<=(lastIndex-minIndex); i++)
					data[i] = null;
				
				minIndex = nMinIndex;
			}
			else{
				// create a new array
				Object tData[] = new Object[reqD + dSize];
				System.arraycopy(data, firstIndex-minIndex, tData, minSize2, existingD);
				data = tData;
				
				// calculate the new min.index
				minIndex = firstIndex - minSize2;
			}
			
			lastIndex = ix;
		}	
		else{
			// The index is already within storage, so only the bounds widen.
			firstIndex = Math.min(firstIndex, ix);
			lastIndex = Math.max(lastIndex, ix);
		}		
		
	}
}

}
