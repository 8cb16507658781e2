package lt.selmera.chart.view;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

import lt.selmera.chart.View;

/**
 * Arranges view in grid wich consists of rows and columns.
 * You must prespecify the number of columns and rows
 * and then add at most as many views as the grid has cells.
 */
public class ViewGrid extends CompositeView {
	/**
	 * relative column widths
	 */
	private int[] columnWeights;

	/**
	 * relative row heights
	 */
	private int[] rowWeights;

	/**
	 * These always equal the sums of the weight arrays, so layout never has to add them up.
	 */
	private int columnWeightSum;
	private int rowWeightSum;

	private int columns;
	private int rows;

	private int vgap = 5;
	private int hgap = 5;

	/**
	 * Creates a view grid with the specified number of columns
	 * and rows.
	 */
	public ViewGrid(int columns, int rows) {
		style.setTag("viewGrid");

		this.columns = columns;
		this.rows = rows;

		columnWeights = new int[columns];

		for (int i = 0; i < columns; i++)
			columnWeights[i] = 1;

		rowWeights = new int[rows];

		for (int x = 0; x < rows; x++)
			rowWeights[x] = 1;

		rowWeightSum = rows;
		columnWeightSum = columns;
	}

	/**
	 * Sets the relative height for views in the specified row.
	 * Row numbering starts from 0. All rows have weight 1 by default.
	 */
	public void setRowWeight(int rowIndex, int weight) {
		// The sum is adjusted by the difference. An index out of range throws before either field
		// changes.
		rowWeightSum +=
			weight - rowWeights[rowIndex];
		rowWeights[rowIndex] = weight;
	}

	/**
	 * Sets the relative width for views in the specified column.
	 * Column numbering starts from 0. All columns have weight 1 by default.
	 */
	public void setColumnWeight(int columnIndex, int weight) {
		columnWeightSum +=
			weight - columnWeights[columnIndex];
		columnWeights[columnIndex] = weight;
	}

	public void addView(View view) {
		// Cells are limited to columns*rows. For example, a 3x2 grid accepts six views.
		if (getViewCount() >= columns * rows)
			throw new IllegalStateException(
				"Number of subviews exceeds grid size");

		super.addView(view);
	}

	public void viewInvalidated(View view) {
	}

	/**
	 * Sets the vertical gap for views in the grid.
	 */
	public void setVgap(int vgap) {
		this.vgap = vgap;
	}
	
	/**
	 * Sets the horizontal gap for views in the grid.
	 */
	public void setHgap(int hgap) {
		this.hgap = hgap;
	}

	public int getVgap() {
		return vgap;
	}
	
	public int getHgap() {
		return hgap;
	}

	public Dimension getPreferredSize(Graphics g) {
		final Dimension nsize = super.getPreferredSize(g);

		// The grid size is computed only when the superclass reports 0x0. Any other size is
		// returned as it is.
		if (nsize.equals(new Dimension(0, 0)))
			{ }
		else {
			return nsize;
		}

		Enumeration views = getViews();
		int viewIndex = 0;
		int maxwidth = 0;
		int maxheight = 0;

		while (views.hasMoreElements()) {
			View view = (View) views.nextElement();
			Dimension size = view.getPreferredSize(g);
			maxwidth = Math.max(maxwidth, size.width);
			maxheight = Math.max(maxheight, size.height);
			viewIndex++;
		}

		// Every cell gets the largest child's size, and weights are ignored. For example, with 3
		// columns, a widest child of 50 and hgap 5, the width is 50*3 + 5*2 = 160.
		return new Dimension(
			maxwidth * columns + hgap * (columns - 1),
			maxheight * rows + vgap * (rows - 1));
	}

	protected void layout(Graphics g) {
		Rectangle bounds = getBounds();

		// This is the size of one weight unit, and the weight sum must be positive. For example,
		// width 105, 3 columns and hgap 5 give (105-10)/3 = 31.
		int colwidth =
			(bounds.width - hgap * (columns - 1)) / columnWeightSum;

		int colheight =
			(bounds.height - vgap * (rows - 1)) / rowWeightSum;

		// Half the pixels lost to integer division are added at the start to centre the grid. In
		// the example, 105-93-10 = 2, so the grid shifts by 1.
		final int autoWidth =
			(bounds.width - (colwidth * columnWeightSum) - hgap * (columns -1)) / 2;

		final int autoHeight =
			(bounds.height - (colheight * rowWeightSum) - vgap * (rows - 1)) / 2;

		final int xoffset = autoWidth + bounds.x;
		final int yoffset = autoHeight + bounds.y;

		Enumeration views = getViews();
		int viewIndex = 0;

		while (views.hasMoreElements()) {
			// Views fill the grid row by row in the order they were added.
			final int x = viewIndex % columns;
			final int y = viewIndex / columns;

			int startx = 0; // relative x

			for (int i = 0; i < x; i++)
				startx += columnWeights[i];

			int starty = 0; // relative y

			for (int i = 0; i < y; i++)
				starty += rowWeights[i];

			final View view = (View) views.nextElement();
			// The offset counts one unit for each weight unit and one gap for each cell before this
			// cell. The size spans weight units without the gaps between them.
			view.setBounds(
				new Rectangle(
					startx * colwidth + x * hgap + xoffset,
					starty * colheight + y * vgap + yoffset,
					colwidth * columnWeights[x],
					colheight * rowWeights[y]));

			viewIndex++;
		}
	}
}
