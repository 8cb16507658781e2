/*
 * Keys an edge by an unordered pair of position ids packed into one long, so that sorting puts
 * edges shared by faces and lines next to each other. setID pushes the assigned id back into an
 * owning FaceEx at its edge slot.
 */
package lt.selmera.chart.chart3D.engine.core;

final class OutlineLine implements Comparable<OutlineLine> {
	
	protected Object owner;//FaceEx or Line
	protected FaceEx ownerFaceEx;
	protected int id;
	protected long packet;
	protected int locInFace;
	
	public OutlineLine(int x1, int y1, Object o) {
		set(x1, y1, o, 0);
	}
	
	public OutlineLine(int x1, int y1, Object o, int locInFace) {
		set(x1, y1, o, locInFace);
	}
	
	public void set(int x1, int y1, Object o, int locInFace){
		// The larger id goes into the high bits, so (3,5) and (5,3) both give 5<<30 | 3. Keys stay
		// distinct only while both ids are non-negative and below 2^30.
		packet = x1 < y1 ? packToLong(y1, x1) : packToLong(x1, y1);
		this.locInFace = locInFace;
		this.owner = o;
		this.ownerFaceEx = owner instanceof FaceEx ? (FaceEx)owner : null;
	}
	
	public void setID(int id){
		this.id = id;
		if(ownerFaceEx!=null){
			ownerFaceEx.setOutlineId(locInFace, id);
		}
	}
	
	public static int compare(OutlineLine o1, OutlineLine o2) {
		if(o1.packet>o2.packet) return 1;
		else if(o1.packet<o2.packet) return -1;
		else return 0;
	}
	
	public static boolean equal(OutlineLine o1, OutlineLine o2) {
		return o1.packet == o2.packet;
	}
	
	private static long packToLong(int x, int y) {
		return (long) x << 30 | y;
	}

	public int compareTo(OutlineLine cOline) {
		if(packet>cOline.packet) return 1;
		else if(packet<cOline.packet) return -1;
		else return 0;
	}

}
