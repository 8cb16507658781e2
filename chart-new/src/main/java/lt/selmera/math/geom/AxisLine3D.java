/*
 * A 3D line segment that also carries an axis's decorations: tick segments, label texts and an
 * optional title, held beside the inherited endpoints. Callers build it from two points and then
 * add ticks and labels one at a time. The getters return the live lists rather than copies.
 */
package lt.selmera.math.geom;

import java.util.ArrayList;
import java.util.List;

public class AxisLine3D extends Line3D {
	
	private static final long serialVersionUID = -6219095876073516515L;
	private List<Text3D> labelList = new ArrayList<Text3D>();
	private Text3D title = null;
	private List<Line3D> tickList = new ArrayList<Line3D>();

	public AxisLine3D(Point3D startPoint, Point3D endPoint) {
		super(startPoint, endPoint);
	}


	public void addLabelText(Text3D textFormat) {
		this.labelList.add(textFormat);
	}
	
	public void addTickLine(Line3D tickLine) {
		this.tickList.add(tickLine);
	}
	
	/**
	 * @return the labelList
	 */
	public List<Text3D> getLabels() {
		return labelList;
	}
	
	/**
	 * Replaces the list object itself, so later addLabelText calls append to the list passed in
	 * here.
	 */
	public void setLabels(List<Text3D> labelList) {
		this.labelList = labelList;
	}
	

	public List<Line3D> getTicks() {
		return tickList;
	}


	/**
	 * @return the title
	 */
	public Text3D getTitle() {
		return title;
	}


	/**
	 * @param title the title to set
	 */
	public void setTitle(Text3D title) {
		this.title = title;
	}
	
	
		
}
