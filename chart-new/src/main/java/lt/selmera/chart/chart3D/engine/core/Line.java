/*
 * Holds a drawable segment between two vertices, a color, and a second pair of vertices whose
 * positionId values key its OutlineLine. Equality ignores vertex order, and getCopy copies each
 * vertex through its own getCopy.
 */
package lt.selmera.chart.chart3D.engine.core;

class Line extends Renderable {
	 
	protected Vertex vertex1;
	protected Vertex vertex2;
	protected Vertex vertexEx1;
	protected Vertex vertexEx2;

	protected int color;
	/**
	 * Reused by getPossibleOutline, so every call returns this same object, re-keyed in place.
	 */
	private OutlineLine tempOutlineLine;
	
	public Line() {
		super();
	}
	
	public Line(Vertex v1, Vertex v2, int color) {
		this.vertex1 = v1;
		this.vertex2 = v2;
		this.color = color;
	}

	public Vertex getVertex1() {
		return vertex1;
	}

	public Vertex getVertex2() {
		return vertex2;
	}
	
	public Vertex getVertexEx1() {
		return vertexEx1;
	}

	public Vertex getVertexEx2() {
		return vertexEx2;
	}
	
	public void setVerticesEx(Vertex vEx1, Vertex vEx2) {
		this.vertexEx1 = vEx1;
		this.vertexEx2 = vEx2;		
	}

	public void setColor(int color) {
		this.color = color;
	}	

	public int getColor() {
		return color;
	}	

	public void setVertices(Vertex vertex1, Vertex vertex2) {
		this.vertex1 = vertex1;
		this.vertex2 = vertex2;
	}

	/**
	 * vertex1 and vertex2 must be non-null here. The Ex pair may be null and then stays null in
	 * the copy, and the cached outline is not carried over.
	 */
	public Line getCopy() {
		Line copiedLine = new Line();
		copiedLine.setColor(color);
		copiedLine.selectionId = selectionId;
		copiedLine.setVertices(vertex1.getCopy(), vertex2.getCopy());
		copiedLine.setVerticesEx(vertexEx1 != null ? vertexEx1.getCopy() : null , 
								 vertexEx2 != null ? vertexEx2.getCopy() : null);
		return copiedLine;
	}
	
	public double maxZ() {
		return vertex1.vec.z > vertex2.vec.z ? vertex1.vec.z : vertex2.vec.z;
	}	

	public boolean contains(Vertex v) {
		return (v.equals(vertex1) || v.equals(vertex2));
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this){
			return true;
		}
		if(obj instanceof Line){
			return this.equals((Line)obj);
		}
		return super.equals(obj);
	}
	
	/**
	 * Two lines match when both have no vertices, or when this line contains each vertex of the
	 * other, so a line from A to B equals one from B to A.
	 */
	public boolean equals(final Line line) {
		if(line==null){
			return false;
		}else if(line == this || this.isEmpty() && line.isEmpty()){
			return true;
		}else{
			return contains(line.vertex1) && contains(line.vertex2);
		}
	}

	public boolean isEmpty(){
		return vertex1 == null && vertex2 == null;
	}

	/**
	 * Needs both Ex vertices set. The key is built from their positionId values as they stand at
	 * the time of the call.
	 */
	public OutlineLine getPossibleOutline() {
		if(tempOutlineLine == null){
			tempOutlineLine = new OutlineLine(vertexEx1.positionId, vertexEx2.positionId, this);
		}else{
			tempOutlineLine.set(vertexEx1.positionId, vertexEx2.positionId, this, 0);
		}
		return tempOutlineLine;
	}
	
	public void updateVertexExPackets(){
		vertexEx1.updatePositionId();
		vertexEx2.updatePositionId();	
	}

}
