/*
 * Lays out a chart view with an optional title strip on top and label views on its four sides,
 * then gives the chart whatever area is left. Layout runs in a fixed order: the title takes the
 * full width at its preferred height, then the left and right views are placed, then the top and
 * bottom views are placed inside the narrowed area, and the center view gets the rest.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import lt.selmera.chart.Chart;

public class LabeledChart extends DecoratedView {
	private LabelView titleView;

	public LabeledChart(Chart chart) {
		super(chart);
	}

	/**
	 * Any existing title is removed first, so a null or empty string leaves the chart with no
	 * title.
	 */
	public void setTitle(String title) {
		if (titleView != null) {
			removeView(titleView);
			titleView = null;
		}

		if (title != null && title.length() > 0) {
			titleView = new LabelView(title);
			titleView.style.setTag("chart.title");
			addView(titleView);
		}
	}

	public LabelView getTitleView() {
		return titleView;
	}

	public void setHeader(String header) {
		setTopView(new LabelView(header));
	}

	public void setFooter(String footer) {
		setBottomView(new LabelView(footer));
	}

	public void setLeftNote(String note) {
		LabelView nv = new LabelView(note);
		nv.setHorizontalAlignment(2);
		nv.setOrientation(1);
		setLeftView(nv);
	}

	public void setRightNote(String note) {
		LabelView nv = new LabelView(note);
		nv.setHorizontalAlignment(2);
		nv.setOrientation(1);
		setRightView(nv);
	}

	/**
	 * A copy of the graphics context is used only to measure preferred sizes, and it is disposed
	 * at the end.
	 */
	protected void layout(java.awt.Graphics g) {
		Rectangle bounds = getBounds();
		Graphics gcl = g.create();
		Dimension zero = new Dimension(0, 0);

		// The title's bounds are set to the whole area before it is measured, so its preferred
		// size is taken with that area already assigned.
		if (titleView != null)
			titleView.setBounds(bounds);
		Dimension titleViewSize =
			(titleView == null) ? zero : titleView.getPreferredSize(gcl);

		if (titleView != null)
			titleView.setBounds(
				new Rectangle(
					bounds.x,
					bounds.y,
					bounds.width,
					titleViewSize.height));

		//уменьшаем область рисования за счет заголовка
		bounds.height -= titleViewSize.height;
		bounds.y += titleViewSize.height;

		if (leftView != null)
			leftView.setBounds(bounds);
		if (rightView != null)
			rightView.setBounds(bounds);

		Dimension leftViewSize =
			(leftView == null) ? zero : leftView.getPreferredSize(gcl);
		Dimension rightViewSize =
			(rightView == null) ? zero : rightView.getPreferredSize(gcl);

		int leftq = (100 - leftOverlap);
		int rightq = (100 - rightOverlap);

		if (leftView != null) {
			int x = bounds.x;
			int y = bounds.y;

			// Alignment 1 centres the view vertically, 3 pushes it to the bottom, and any other
			// value leaves it at the top.
			if (leftAlignment == 1) {
				y += ((bounds.height / 2) - leftViewSize.height / 2);
			}

			if (leftAlignment == 3)
				y += bounds.height - leftViewSize.height;

			leftView.setBounds(
				new Rectangle(x, y, leftViewSize.width, leftViewSize.height));
		}

		if (rightView != null) {
			int y = bounds.y;

			if (rightAlignment == 1) {
				y += ((bounds.height / 2) - rightViewSize.height / 2);
			}

			if (rightAlignment == 3)
				y += bounds.height - rightViewSize.height;

			rightView.setBounds(
				new Rectangle(
					bounds.x + bounds.width - rightViewSize.width,
					y,
					rightViewSize.width,
					rightViewSize.height));
		}

		// Only the part of each side view that does not overlap is taken from the center. For
		// example, a left width of 40 with leftOverlap 25 gives leftq 75, which moves x right by
		// 30 and shrinks the width by 30.
		bounds.x +=
			leftViewSize.width * leftq / 100;
		bounds.width +=
			-leftViewSize.width * leftq / 100 - rightViewSize.width * rightq / 100;

		if (topView != null)
			topView.setBounds(bounds);
		if (bottomView != null)
			bottomView.setBounds(bounds);
		Dimension topViewSize =
			(topView == null) ? zero : topView.getPreferredSize(gcl);
		Dimension bottomViewSize =
			(bottomView == null) ? zero : bottomView.getPreferredSize(gcl);
		int topq = (100 - topOverlap);
		int bottomq = (100 - bottomOverlap);
		// The top and bottom views are aligned horizontally inside the area already narrowed by
		// the side views, using the same 1 and 3 rule.
		if (topView != null) {
			int x = bounds.x;
			int y = bounds.y;
			if (topAlignment == 1) {
				x += ((bounds.width / 2) - topViewSize.width / 2);
			}
			if (topAlignment == 3)
				x += bounds.width - topViewSize.width;

			topView.setBounds(
				new Rectangle(x, y, topViewSize.width, topViewSize.height));
		}
		if (bottomView != null) {
			int x = bounds.x;
			if (bottomAlignment == 1) {
				x += ((bounds.width / 2) - bottomViewSize.width / 2);
			}
			if (bottomAlignment == 3)
				x += bounds.width - bottomViewSize.width;
			bottomView.setBounds(
				new Rectangle(
					x,
					bounds.y + bounds.height - bottomViewSize.height,
					bottomViewSize.width,
					bottomViewSize.height));
		}

		// The height shrinks in the same way, by each view's non-overlapping share of its height.
		bounds.y +=
			topViewSize.height * topq / 100;
		bounds.height +=
			-topViewSize.height * topq / 100 - bottomViewSize.height * bottomq / 100;

		view.setBounds(bounds);
		gcl.dispose();
	}
}
