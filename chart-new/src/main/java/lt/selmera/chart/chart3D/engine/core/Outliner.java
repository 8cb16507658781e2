/*
 * Finds which standalone lines coincide with face edges and decides which face draws each of them.
 * feed turns each Line and each face edge into an OutlineLine, sorts them together by packed key,
 * and gives equal keys one id, which is also written into the faces. Lines whose id no face uses
 * are returned from feed. The rest are counted and stored by id, along with how many face edges
 * share each one. getLines then hands a shared line to a face only once that count reaches one, so
 * it needs feed first and changes the counts as it runs.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

final class Outliner {
	
	private int[] ownerCount;
	private OutlineLine[] idToOLine;
	private Line[] idToLineEx;
	private BitSet lineIdBitSet;
	private int[] faceEdgeIDs;
	/**
	 * Set only by a feed call that got a non-empty line list; getLines returns an empty cache
	 * until then.
	 */
	private boolean fed;
	
	private int outlineCount;
	private OutlineLine[] lineOLines;
	private OutlineLine[] faceOLines;
	private OutlineLine[] allOLines;
	private int[] lineIDs;
	private BitSet usedLineIDs;
 
	public Outliner() {
		super();
	}
	
	/**
	 * Keeps the reusable arrays for the next feed; faceEdgeIDs is dropped and rebuilt in
	 * generateIds.
	 */
	public void reset(){
		faceEdgeIDs = null;

		fed = false;
		outlineCount = 0;
	}
	
	/**
	 * A null list gives null and an empty list is returned as is, both leaving fed and the tables
	 * untouched. The steps run in this order because each one reads arrays the earlier ones
	 * filled; for example, fillOwnerCount needs the line id bit set.
	 */
	public List<Line> feed(final List<FaceEx> faces, final List<Line> outlineLines){
		if(outlineLines==null) return null;
		else if(outlineLines.isEmpty()) return outlineLines;
		int lineLength = collectPotencialLineOutlines(outlineLines);
		int faceLength = collectPottencialFaceOutlines(faces);
		fillMergedLines(lineLength, faceLength);
		// Sorting by key puts equal edges side by side, which generateIds relies on. Only the
		// first lineLength+faceLength slots are live, since the array may be longer.
		Arrays.sort(allOLines, 0, lineLength+faceLength);
		generateIds(lineLength + faceLength, lineLength);
		int maxLineID = getMaxLineId(lineLength);
		int maxFaceID = getMaxFaceId();
		fillLineIdBitSet(lineLength, maxLineID);
		fillIDToLineEx(lineLength, maxLineID);
		ArrayList<Line> noneZeroLines = sortLines(maxFaceID, faceOLines.length, lineLength);
		fillIdToOutLine(maxLineID + 1);
		fillOwnerCount(maxLineID+1, faceOLines.length);
		fed = true;
		return noneZeroLines;

	}

	private void fillMergedLines(final int lineLength, final int faceLength) {
		final int length = lineLength + faceLength;
		if(allOLines==null || allOLines.length < length){
			allOLines = new OutlineLine[length];
		}
		final OutlineLine[] mergedLines = allOLines;
		System.arraycopy(lineOLines, 0, mergedLines, 0, lineLength);
		System.arraycopy(faceOLines, 0, mergedLines, lineLength, faceLength);
		
	}

	private int getMaxLineId(final int lineLength) {
		int maxID = 0;
		final int[] lineIds = lineIDs;
		for (int i = 0; i < lineLength; i++) {
			if(lineIds[i] > maxID)
				maxID = lineIds[i];
		}
		return maxID;
	}
	
	private int getMaxFaceId() {
		int maxID = 0;
		int faceLength = faceOLines.length;
		final int[] faceIDs = faceEdgeIDs;
		for (int i = 0; i < faceLength; i++) {
			if(faceIDs[i] > maxID)
				maxID = faceIDs[i];
		}
		return maxID;
	}
	

	private void fillIdToOutLine(final int length) {
		if(idToOLine == null || idToOLine.length < length){
			idToOLine = new OutlineLine[length];
		}
		final OutlineLine[] idToOLine_ = this.idToOLine;
		for (OutlineLine line : lineOLines) {
			idToOLine_[line.id] = line;
		}
		
	}
	
	/**
	 * Maps each line id to its Line. Entries up to maxID are cleared first so lines from an
	 * earlier feed do not remain, and when two lines share a key the later one in the list wins.
	 */
	private void fillIDToLineEx(int lineLength, int maxID) {
		final int length = maxID + 1;
		if(idToLineEx == null || idToLineEx.length < length){
			idToLineEx = new Line[length];
		}else{
			final Line[] idToLineEx2 = idToLineEx;
			for (int i = 0; i < length; i++) {
				idToLineEx2[i] = null;
			}
		}
		final Line[] idToLineEx_ = this.idToLineEx;
		final OutlineLine[] lineOLines_ = this.lineOLines;
		for (int i = 0; i < lineLength; i++) {
			OutlineLine outlineLine = lineOLines_[i];
			idToLineEx_[outlineLine.id] = (Line) outlineLine.owner; 
		} 
	}
	
	private void fillLineIdBitSet(int lineLength, int maxID) {
		if(lineIdBitSet==null || lineIdBitSet.length() != maxID + 1){
			lineIdBitSet = new BitSet(maxID + 1);
		}else{
			lineIdBitSet.clear();
		}
		final BitSet lineBitSet = lineIdBitSet;
		
		final int[] lineIDs_ = this.lineIDs;
		for (int i = 0; i < lineLength; i++) {
			lineBitSet.set(lineIDs_[i]);
		} 
	}


	private int collectPotencialLineOutlines(final List<Line> outlineLines) {
		final int length = outlineLines.size();
		if(lineOLines==null || lineOLines.length < length){
			lineOLines = new OutlineLine[length];
		}
		OutlineLine[] lineOLines_ = this.lineOLines; 
		for (int i = 0; i < length; i++) {
			OutlineLine possibleOutline = outlineLines.get(i).getPossibleOutline();
			lineOLines_[i] = possibleOutline;
		}
		return length;
	}
	
	private int collectPottencialFaceOutlines(final List<FaceEx> faces) {
		int size = 0;
		for (FaceEx faceEx : faces) {
			// Counts four edges when v4 is set and three otherwise, which must match the length
			// that getPossibleOutlines returns for each face.
			size += faceEx.v4!=null ? 4: 3;
		}
		if(faceOLines==null || faceOLines.length != size){
			faceOLines = new OutlineLine[size];
		}
		OutlineLine[] faceOLines_ = faceOLines;
		int j = 0;
		final int length = faces.size();
		OutlineLine[] possibleOutlines = null;
		for (int i = 0; i < length; i++) {
			possibleOutlines = faces.get(i).getPossibleOutlines();
			if(possibleOutlines.length==3){
				int i_3 = j + 3;
				faceOLines_[j] = possibleOutlines[0]; 
				faceOLines_[j+1] = possibleOutlines[1]; 
				faceOLines_[j+2] = possibleOutlines[2]; 
				j = i_3;
			}else if(possibleOutlines.length==4){
				int j_4 = j + 4;
				faceOLines_[j] = possibleOutlines[0]; 
				faceOLines_[j+1] = possibleOutlines[1]; 
				faceOLines_[j+2] = possibleOutlines[2];
				faceOLines_[j+3] = possibleOutlines[3];
				j = j_4;
			}
		}
		return size;
	}
	
	/**
	 * Returns, in input order, the lines whose id matches no face edge. Each distinct id that does
	 * match adds one to outlineCount.
	 */
	private ArrayList<Line> sortLines(int maxFaceID, int faceCount, int lineLength) {
		ArrayList<Line> lines = new ArrayList<Line>();
		final BitSet faceBitSet = new BitSet(maxFaceID + 1);
		
		final int[] faceIDs = faceEdgeIDs;
		for (int i = 0; i < faceCount; i++) {
			faceBitSet.set(faceIDs[i]);
		}
		
		final Line[] idToLineEx2 = idToLineEx;
		if(usedLineIDs==null || usedLineIDs.length()!=lineLength){
			usedLineIDs = new BitSet(lineLength);
		}else{
			usedLineIDs.clear();
		}
		BitSet usedIDs = usedLineIDs;
		int lineId = 0;
		outlineCount = 0;
		final int[] lineIDs2 = lineIDs;
		for (int i = 0; i < lineLength; i++) {
			lineId = lineIDs2[i];
			if(faceBitSet.get(lineId)){
				if(!usedIDs.get(lineId)){
					usedIDs.set(lineId);
					outlineCount++;
				}
			}else{
				lines.add(idToLineEx2[lineId]);
			}
		}
		return lines;
	}

	/**
	 * Ids start at 0 and go up by one whenever the next sorted key differs, so keys [a,a,b,c,c]
	 * get ids [0,0,1,2,2]. The ids are then copied out per line and per face edge in input order.
	 */
	private void generateIds(final int length, int lineLength) {
		final OutlineLine[] oLines = allOLines;
		int id = 0;
		for (int i = 0; i < length-1; i++) {
			oLines[i].setID(id);
			if(!OutlineLine.equal(oLines[i+1], oLines[i])){
				id++;
			}
		}
		oLines[length-1].setID(id);
		
		final OutlineLine[] lineOLines_ = lineOLines;
		if(lineIDs==null || lineIDs.length < lineLength){
			lineIDs = new int[lineLength];
		}
		final int[] lineIDs2 = lineIDs;
		for (int i = 0; i < lineLength; i++) {
			lineIDs2[i] = lineOLines_[i].id;
		}


		final int faceLength = faceOLines.length;
		if(faceEdgeIDs==null || faceEdgeIDs.length < faceLength){
			faceEdgeIDs = new int[faceLength];
		}
		
		final OutlineLine[] faceLines = faceOLines;
		final int[] faceIDs = faceEdgeIDs;
		for (int i = 0; i < faceLength; i++) {
			faceIDs[i] = faceLines[i].id;
		}		
	}
	
	/**
	 * For each line id, counts how many face edges carry it; face ids with no matching line are
	 * not counted.
	 */
	private void fillOwnerCount(final int length, final int facelineCount) {
		if(ownerCount==null || ownerCount.length < length){
			ownerCount = new int[length];
		}else{
			for (int j = 0; j < length; j++) {
				ownerCount[j] = 0;
			}
		}
		
		final int[] ownerCount_ = ownerCount;
		final int[] faceIDs = faceEdgeIDs;
		for (int i = 0; i < facelineCount; i++) {
			int id = faceIDs[i];
			if(lineIdBitSet.get(id)){
				ownerCount_[id]++;
			}
		}
	}
	
	
	public int getOutlineCount() {
		return outlineCount;
	}
	
	/**
	 * For an id shared by two face edges, the first call decrements its count from 2 to 1 and adds
	 * nothing. The next face to reach that id gets the line, and any later call adds it again,
	 * since the count stays at 1.
	 */
	public ArrayList<Line> getLines(FaceEx f, ArrayList<Line> lineCache){
		lineCache.clear();
		if(!fed) return lineCache;
		int edgeCount = 0;
		// Four edges are read when v4 is set, otherwise three.
		if(f.v4 != null){
			edgeCount = 4;
		}else{
			edgeCount = 3;
		}
		
		int currentID = 0;
		for (int i = 0; i < edgeCount; i++) {
			currentID = f.getOutlineId(i);
			if(lineIdBitSet.get(currentID)){
				if(ownerCount[currentID] == 1)
					lineCache.add(idToLineEx[currentID]);
				else
					ownerCount[currentID]--;
			}
		}
		return lineCache;
	}

	public boolean isFed() {
		return fed;
	}
	

}
