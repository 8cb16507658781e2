/*
 * Holds the title orientation, label orientation and title position that 3D axes use, stored as
 * plain int codes taken from the constants below.
 */
package lt.selmera.chart.chart3D;

import lt.selmera.chart.Axis;
import lt.selmera.chart.AxisMapper;

public abstract class Axis3D extends Axis {
	
	/**
	 * Title codes 0-2, label codes 3-5 and position codes 10-11 do not overlap, so a constant from
	 * one group never equals one from another.
	 */
	public static final int TITLE_ORIENTATION_PERPENDICULAR = 0;
	public static final int TITLE_ORIENTATION_PARALLEL = 1;
	public static final int TITLE_ORIENTATION_HORIZONTAL = 2;
	
	public static final int LABEL_ORIENTATION_PERPENDICULAR = 3;
	public static final int LABEL_ORIENTATION_PARALLEL = 4;
	public static final int LABEL_ORIENTATION_HORIZONTAL = 5;
	
	public static final int TITLE_POSITION_CENTER = 10;
	public static final int TITLE_POSITION_INLINE = 11;
	
	/**
	 * Defaults are a parallel title, perpendicular labels and a centered title.
	 */
	protected int titleType = TITLE_ORIENTATION_PARALLEL;
	protected int labelType = LABEL_ORIENTATION_PERPENDICULAR;
	protected int titlePosition = TITLE_POSITION_CENTER;
	
	public Axis3D(AxisMapper mapper) {
		super(mapper);
	}

	/**
	 * One of:
	 * <ul>
	 * <li> Axis3D.TITLE_ORIENTATION_PERPENDICULAR
	 * <li> Axis3D.TITLE_ORIENTATION_PARALLEL
	 * <li> Axis3D.TITLE_ORIENTATION_HORIZONTAL
	 * </ul>
	 */
	public void setTitleType(int titleType) {
		// Stored as given, with no range check, so any other int is kept as well.
		this.titleType = titleType;
	}
	
	public int getTitleType() {
		return titleType;
	}
	
	/**
	 * One of:
	 * <ul>
	 * <li> Axis3D.LABEL_ORIENTATION_PERPENDICULAR
	 * <li> Axis3D.LABEL_ORIENTATION_PARALLEL
	 * <li> Axis3D.LABEL_ORIENTATION_HORIZONTAL
	 * </ul>
	 */
	public void setLabelType(int labelorientation) {
		// Stored without checking, as with the title type.
		this.labelType = labelorientation;
	}
	
	public int getLabelType() {
		return labelType;
	}
	
	/**
	 * One of:
	 * <ul>
	 * <li> Axis3D.TITLE_POSITION_CENTER
	 * <li> Axis3D.TITLE_POSITION_INLINE
	 * </ul>
	 */
	public void setTitlePosition(int type) {
		this.titlePosition = type;	
	}
	
	public int getTitlePositoin() {
		return titlePosition;
	}
}
