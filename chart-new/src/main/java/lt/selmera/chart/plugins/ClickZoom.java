package lt.selmera.chart.plugins;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import lt.selmera.chart.android.stubs.java.awt.Point;
import lt.selmera.chart.android.stubs.java.awt.event.MouseEvent;
import lt.selmera.chart.android.stubs.java.awt.event.MouseListener;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.math.geom.Point2D;

/**
 * This chart plugin allows user to zoom into a particular date, when the user
 * clicks on that date in the chart. Clicking once while pressing SHIFT
 * returns chart to its default view.
 * 
 * Currently only works with 2D charts.
 */
public class ClickZoom extends AbstractChartPlugin<Chart2D> implements MouseListener {
	
	private static final long serialVersionUID = -6828600754468474006L;

	private DateAxisMapper xMapper;
	private boolean zoomed = false;

	/**
	 * Creates new ClickZoom plugin, for the specified DateAxis.
	 * 
	 * @param axis clickable axis
	 */
	public ClickZoom(Axis2D axis) {
		// Throws ClassCastException unless the axis mapper is a DateAxisMapper.
		this((DateAxisMapper) axis.getMapper());
	}
	
	/**
	 * Creates new ClickZoom plugin, for the specified DateAxisMapper.
	 * 
	 * @param mapper clickable axis mapper 
	 */
	public ClickZoom(DateAxisMapper mapper) {
		xMapper = mapper;
	}
	
	@Override
	public void activate() {
		getChart().getContainer().addMouseListener(this);
	}

	@Override
	public void deactivate() {
		getChart().getContainer().removeMouseListener(this);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		Point point = e.getPoint();
		Point2D pos = new Point2D(point.x, point.y);
		
		if (!getChart().getBounds().contains(pos)) {
			return;
		}

		// first mouse button together with shift
		final int BUTTON1_AND_SHIFT_DOWN_MASK = 1088;
		// first mouse button
		final int BUTTON1_DOWN_MASK = 0x400;
		// A shift click also has button one down, so while not zoomed it zooms in like a plain
		// click.
		if (zoomed && (e.getModifiersEx() & (BUTTON1_AND_SHIFT_DOWN_MASK)) == BUTTON1_AND_SHIFT_DOWN_MASK) {
			
			// Shows the whole range again with month and day scale units.
			xMapper.setVisibleRange(xMapper.getRange().getMinimum(), xMapper.getRange().getMaximum());
			xMapper.setStartingScaleUnits(Calendar.MONTH);
			xMapper.setFinestScaleUnits(Calendar.DATE);
			xMapper.setDateFormat(new SimpleDateFormat("dd"), Calendar.DATE);

			zoomed = false;
			e.consume();
		} else if (!zoomed && (e.getModifiersEx() & (BUTTON1_DOWN_MASK)) == BUTTON1_DOWN_MASK) {

			Point2D backPos = getChart().getProjector().projectBack(pos);

			// check simple bounds before fetching milliseconds from mapper
			if (backPos.y > 1)
				backPos.y = 1;
			if (backPos.y < 0)
				backPos.y = 0;

			Date date = (Date) xMapper.mapBack(backPos.x);

			if (date.before(xMapper.getRange().getMinimum()))
				date = xMapper.getRange().getMinimum();

			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			// Stepping back one hour keeps the chosen day inside the range. A maximum of midnight
			// on the 10th gives 23:00 on the 9th, so the window runs from the 9th to the 10th.
			if (date.after(xMapper.getRange().getMaximum())) {
				cal.setTime(xMapper.getRange().getMaximum());
				cal.add(Calendar.HOUR_OF_DAY, -1);
			}

			// Truncates to local midnight, so the visible window is exactly one calendar day.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.clear(Calendar.MINUTE);
			cal.clear(Calendar.SECOND);
			cal.clear(Calendar.MILLISECOND);

			Date fromDate = cal.getTime();

			// Calendar rolls over month and year ends, so 31 January becomes 1 February.
			cal.add(Calendar.DATE, 1);
			Date toDate = cal.getTime();

			xMapper.setVisibleRange(fromDate, toDate);
			xMapper.setStartingScaleUnits(Calendar.DATE);
			xMapper.setFinestScaleUnits(Calendar.HOUR_OF_DAY);
			xMapper.setDateFormat(new SimpleDateFormat("MMMM dd"), Calendar.DATE);

			zoomed = true;
			e.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
}
