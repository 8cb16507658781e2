/*
 * An axis segment that also holds the tick segments and label text nodes of that axis, filled in
 * by the engine when it extracts an axis entity.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.util.ArrayList;
import java.util.List;

final class AxisLine extends Line {

	
	private List<TextNode> textNodeList;
	private List<Line> tickLineList;
	
	
	
	
	public AxisLine() {
		textNodeList = new ArrayList<TextNode>();
		tickLineList = new ArrayList<Line>();
	}

	
	
	public List<TextNode> getTextNodes() {
		return textNodeList;
	}
	
	/**
	 * Stores the given list itself rather than a copy, so later changes made through the caller's
	 * reference show up in getTextNodes.
	 */
	public void setTextNodes(List<TextNode> textNodeList) {
		this.textNodeList = textNodeList;
	}
	
	public List<Line> getTickLines() {
		return tickLineList;
	}
	
	public void setTickLines(List<Line> tickLineList) {
		this.tickLineList = tickLineList;
	}
	
}
