package lt.selmera.util;

/**
 * UnboundedArray is a Dynamic Array.  It is similar to a Collection
 * but its index values need not start at zero.  If the array is
 * resized its data will be automatically copied into the new array.
 */
public class UnboundedArray {

    /**
     * The grow size used while no data array exists.
     */
    protected int initialGrowSize = 50;

    /**
     * The stored values; the value at index i is data[i - minIndex].
     */
    protected Object[] data;

    /**
     * The index of the first element in the array.
     */
    protected int minIndex;

    /**
     * The index of the first element stored here
     */
    protected int firstIndex;

    /**
     * The index of the last element stored here
     */
    protected int lastIndex;

    /**
     * Calls reset
     */
    public UnboundedArray() {
        reset();
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * removes all values stored in this array
     */
    private void reset() {
        // firstIndex greater than lastIndex marks the array as empty; the next set allocates fresh
        // storage.
        minIndex = Integer.MAX_VALUE;
        data = null;
        firstIndex = Integer.MAX_VALUE;
        lastIndex = Integer.MIN_VALUE;
    }

    public void removeAll() {
        reset();
    }

    public void set(int index, Object value) {
        ensureIndex(index);
        data[index-minIndex] = value;
    }

    public Object get(int index) {
        // Indexes outside firstIndex..lastIndex read as null; unset slots inside that range are
        // null too.
        return( index<firstIndex || index>lastIndex) ? null : data[index-minIndex];
    }

    /**
     * Deletes a range of elements from the array and shifts
     * down the values stored in all subsequent indexes.
     */
    public void deleteRange(int startIndex, int stopIndex) {

        int deletionSize = stopIndex-startIndex+1;

        // Indexes above stopIndex shift down by the deletion size; a range past lastIndex changes
        // nothing.
        if (startIndex>lastIndex) {
            // all deletions are after the last entry
        } else if(stopIndex>=lastIndex) {
            // this can be handled with a simple removal
            // of the end elements
            for (int i=Math.max(firstIndex,startIndex); i<=lastIndex; i++) {
                data[i-minIndex] = null;
            }
            // If the range also reaches firstIndex, lastIndex falls below firstIndex and the array
            // reads as empty.
            lastIndex = startIndex-1;
        } else {
            // For values at 0 to 9, deleting 3 to 4 copies 5..9 down to 3..7, clears 8 and 9 and
            // sets lastIndex to 7.
            if (startIndex>firstIndex) {
                // copy values down to fill gap
                System.arraycopy(data,stopIndex+1-minIndex,
                  data, startIndex-minIndex, lastIndex-stopIndex);
                // assign null to any values that will no longer be updated
                for (int i=lastIndex-deletionSize+1; i<=lastIndex; i++) {
                    data[i-minIndex] = null;
                }
                lastIndex = lastIndex-deletionSize;
            } else {
                // assign null to any values that will no longer be updated
                for (int i=Math.max(firstIndex,startIndex); i<=stopIndex; i++) {
                    data[i-minIndex] = null;
                }
                // set the first index and update the
                // array offset (minIndex)
                firstIndex = Math.max(firstIndex,stopIndex+1);
                firstIndex = firstIndex-deletionSize;
                lastIndex = lastIndex-deletionSize;
                // No copy is needed: lowering minIndex by the deletion size renumbers every
                // remaining value.
                minIndex = minIndex - deletionSize;
            }
        }
    }

    /**
     * Adds empty elements to the array and shifts up the
     * the values stored in subsequent indexes
     */
    public void insertRange(int startIndex, int stopIndex) {

        int insertionSize = stopIndex-startIndex+1;

        // Insertion after lastIndex changes nothing, since no stored value has to move.
        if (startIndex>lastIndex) {
            // all insertions are after the last entry
        } else {

            int growSize = (data != null) ? (data.length/2):initialGrowSize;

            // For values at 0 to 9, inserting 3 to 4 moves 3..9 up to 5..11, leaves 3 and 4 null
            // and sets lastIndex to 11.
            if(startIndex>firstIndex) {
                // need to copy the array
                if ((lastIndex-minIndex+1+insertionSize)>data.length) {
                    // create a bigger array
                    int oldOffset = growSize/2;
                    // The new array keeps growSize/2 free slots below firstIndex; the gap between
                    // the two copies stays null.
                    Object[] newData = new Object[lastIndex-firstIndex+1+insertionSize+growSize];
                    System.arraycopy(data,firstIndex-minIndex,newData,oldOffset,startIndex-firstIndex);
                    System.arraycopy(data,startIndex-minIndex,newData,
                      stopIndex+1-firstIndex+oldOffset,lastIndex-startIndex+1);
                    data = newData;
                    minIndex = firstIndex-oldOffset;
                } else {
                    System.arraycopy(data,startIndex-minIndex,data,
                      stopIndex+1-minIndex,lastIndex-startIndex+1);
                    // assign null to any values that will no longer be updated
                    for (int i=startIndex; i<=stopIndex; i++) {
                        data[i-minIndex] = null;
                    }
                }
                lastIndex = lastIndex+insertionSize;
            } else {
                // update the first index and update the
                // array offset (minIndex)
                firstIndex = firstIndex + insertionSize;
                lastIndex = lastIndex + insertionSize;
                // Raising minIndex by the insertion size renumbers every value without copying.
                minIndex = minIndex + insertionSize;
            }
        }
    }

    /**
     * Resizes or shifts the array or updates first and last indexes
     * to include the given index
     */
    private void ensureIndex(int index) {

        // growSize is half the current capacity, or initialGrowSize while no array exists.
        int growSize = (data != null) ? (data.length/2):initialGrowSize;

        if (firstIndex>lastIndex) {
            // new empty array
            data= new Object[growSize+1];
            minIndex=index-growSize/2;
            firstIndex=index;
            lastIndex=index;
        } else if (index<minIndex) {
            // out of bounds below - move existing elements to a higher position
            int arraySize = lastIndex-firstIndex+1;
            int newArraySize = lastIndex-index+1;
            int oldOffset = growSize/2;
            // When the new span plus a third of growSize no longer fits, a larger array is made
            // with growSize/2 free slots below index; otherwise the block is shifted up in place,
            // leaving growSize/4 free slots below index.
            if (newArraySize + growSize/3 >=data.length) {
                Object[] newData = new Object[newArraySize+growSize];
                System.arraycopy(data,firstIndex-minIndex,newData,
                  firstIndex-index+oldOffset,arraySize);
                data = newData;
                minIndex = index-oldOffset;
                firstIndex = index;
            } else {
                // With 51 slots, growSize 25, minIndex 75 and only index 100 used, set(70) gives
                // newMinIndex 64, moves the value from slot 25 to slot 36 and clears slots 25 to
                // 35.
                int newMinIndex = index-growSize/4;
                System.arraycopy(data,firstIndex-minIndex,data,firstIndex-newMinIndex,arraySize);
                // Clears the slots the block moved away from, so no stale values remain below the
                // new firstIndex.
                for (int i=firstIndex-minIndex; i<(firstIndex-newMinIndex); i++)
                {
                    data[i] = null;
                }
                minIndex = newMinIndex;
                firstIndex = index;
            }
        } else if (index >= minIndex+data.length) {
            // out of bounds above - move existing elements to a lower position
            int arraySize = lastIndex-firstIndex+1;
            int newArraySize = index-firstIndex+1;
            int oldOffset = growSize/2;
            // Same test as below the bounds; a new array keeps growSize/2 free slots below
            // firstIndex.
            if (newArraySize + growSize/3 >=data.length) {
                Object[] newData = new Object[newArraySize+growSize];
                System.arraycopy(data,firstIndex-minIndex,newData,
                  oldOffset,arraySize);
                data = newData;
                minIndex = firstIndex-oldOffset;
                lastIndex = index;
            } else {
                // This places firstIndex growSize/4+1 slots above the new minIndex.
                int newMinIndex = index-(newArraySize)-growSize/4;

                System.arraycopy(data,firstIndex-minIndex,data,firstIndex-newMinIndex,arraySize);
                // Clears the slots between the block's new end and its old end.
                for (int i=lastIndex-newMinIndex+1; i<=lastIndex-minIndex; i++)
                {
                    data[i] = null;
                }
                minIndex = newMinIndex;
                lastIndex = index;
            }
        } else {
            // no action needed (it is inbounds)
            firstIndex = Math.min(firstIndex,index);
            lastIndex = Math.max(lastIndex,index);
        }
    }

}
