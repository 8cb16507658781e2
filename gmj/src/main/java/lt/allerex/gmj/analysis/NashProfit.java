/*
 * Shows one row of a Wiener-domain elevation as a connected line chart, and lets the user smooth
 * it with a three-point average or with a distance-weighted filter tuned by S, then undo one step.
 * setupChart copies the selected projection row of allX/allY into profx/profy. The filter commands
 * copy profx/profy into x_in/y_in, filter into y_out, write the result back into profy, and redraw
 * with only_refresh set so the filtered values are not reloaded. Repository callbacks replace
 * allX/allY and rebuild the chart, which discards any filtering.
 */
package lt.allerex.gmj.analysis;

import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lt.allerex.gmj.Elevation;
import lt.allerex.gmj.Result;
import lt.allerex.gmj.ResultRepository;

public class NashProfit extends ResultFrame implements
		lt.selmera.charts.ChartPointProvider {
	// GUI components:

	public JButton btn_smooth;

	public JButton btn_wiener;

	public JButton btn_undo;

	public JButton btn_refresh;

	public JButton btn_browse;

	/**
	 * y_in, x_in and y_out are working copies of profy and profx plus the filter output; each Cmd
	 * method reallocates all three with length n.
	 */
	public double[] y_in;

	public double[] x_in;

	public double[] y_out;

	/**
	 * When this is 1, setupChart keeps the current profx/profy instead of reloading them; the
	 * filter and undo commands raise it only around their own setupChart call.
	 */
	public int only_refresh;

	public int cur_point_nr;

	public int n;

	public double[] profx;

	public double[] profy;

	/**
	 * These hold one row per dimension, and setupChart takes row projection of each as the plotted
	 * x and y.
	 */
	public double[][] allX;

	public double[][] allY;

	/**
	 * This snapshot of profy is taken before each filter command and on each full reload, so Undo
	 * can step back only once.
	 */
	public double[] original_profy;

	public String[] dimensions;

	public JTextField st;

	public JLabel diff;

	/**
	 * An empty profile gives 0 here and 1 from GetXMax, so the axis still gets the range 0 to 1.
	 */
	public double GetXMin() {
		double min;
		int i;

		if (profx.length < 1) {
			return 0;
		}
		min = profx[0];
		for (i = 0; i < profx.length; i++) {
			if (profx[i] < min) {
				min = profx[i];
			}
		}
		return min;
	}

	public double GetXMax() {
		double max;

		if (profx.length < 1) {
			return 1;
		}
		max = profx[0];
		for (int i = 0; i < profx.length; i++) {
			if (profx[i] > max) {
				max = profx[i];
			}
		}
		return max;
	}

	public double GetYMin() {
		double min;
		int i;

		if (profy.length < 1) {
			return 0;
		}
		min = profy[0];
		for (i = 0; i < profy.length; i++) {
			if (profy[i] < min) {
				min = profy[i];
			}
		}
		return min;
	}

	public double GetYMax() {
		double max;

		if (profy.length < 1) {
			return 1;
		}
		max = profy[0];
		for (int i = 0; i < profy.length; i++) {
			if (profy[i] > max) {
				max = profy[i];
			}
		}
		return max;
	}

	/**
	 * Each y_out[i] is a weighted average of all y_in, with weights on both sides growing toward
	 * i. leftH grows from the first point: each step adds dist times the running sum a, divided by
	 * S, so S=10 with unit spacing gives 1, 1.1, 1.31. rightH grows the same way from the last
	 * point. A larger S makes the weights flatter and the smoothing wider, and the cost is
	 * quadratic in n.
	 */
	public void WienerFilter() {
		double[] leftH;
		double[] rightH;
		double a, b;
		double dist;
		double leftY, rightY;
		double leftW, rightW, w;
		int i, j;
		double s;

		leftH = new double[n];
		rightH = new double[n];

		// A non-numeric S makes the Double constructor throw NumberFormatException.
		s = new Double(st.getText()).doubleValue();
		a = 1;
		// weights accumulated from the first point to the last
		leftH[0] = 1;
		for (i = 1; i < n; i++) {
			dist = Math.abs(x_in[i] - x_in[i - 1]);
			// With S zero the method returns at once and y_out equals y_in; this check runs only
			// when n is above 1.
			if (s == 0) {
				System.out.println("division by 0. (1)");
				System.arraycopy(y_in, 0, y_out, 0, n);
				return;
			}
			leftH[i] = (s * leftH[i - 1] + dist * a) / s;
			a += leftH[i];
		}

		// weights accumulated from the last point back to the first
		b = 0;
		rightH[n - 1] = 1;
		for (i = n - 2; i >= 0; i--) {
			dist = Math.abs(x_in[i] - x_in[i + 1]);
			// b mirrors a but is summed before the update, so rightH[n-2] is computed with b=1.
			b += rightH[i + 1];
			if (s == 0) {
				System.out.println("division by 0. (2)");
			}
			rightH[i] = (s * rightH[i + 1] + dist * b) / s;
		}

		for (i = 0; i < n; i++) {
			leftY = 0;
			leftW = 0;
			for (j = 0; j <= i; j++) {
				leftY = leftY + leftH[j] * y_in[j];
				leftW = leftW + leftH[j];
			}
			rightY = 0;
			rightW = 0;
			for (j = i + 1; j < n; j++) {
				rightY = rightY + rightH[j] * y_in[j];
				rightW = rightW + rightH[j];
			}
			// The right-side sums are scaled by leftH[i]/rightH[i] so both sides weigh the same at
			// point i, and w is the total weight that normalises the result.
			w = leftW + leftH[i] * rightW / rightH[i];
			if (w == 0) {
				System.out.println("division by 0. (3)");
			}
			if (rightH[i] == 0) {
				System.out.println("division by 0. (4)");
			}
			y_out[i] = (leftY + leftH[i] * rightY / rightH[i]) / w;
		}
	}

	/**
	 * This saves profy for Undo, filters it, and writes the result back in place. Raising
	 * only_refresh makes setupChart draw the filtered profy instead of reloading the row from
	 * allX/allY.
	 */
	synchronized public void WienerFilterCmd() {
		int i;

		n = Math.min(profx.length, profy.length);
		y_in = new double[n];
		y_out = new double[n];
		x_in = new double[n];
		for (i = 0; i < n; i++) {
			x_in[i] = profx[i];
		}
		for (i = 0; i < n; i++) {
			y_in[i] = profy[i];
		}
		for (i = 0; i < n; i++) {
			original_profy[i] = profy[i];
		}

		WienerFilter();

		for (i = 0; i < n; i++) {
			profy[i] = y_out[i];
		}
		only_refresh = 1;
		setupChart();
		only_refresh = 0;
	}

	/**
	 * This three-point average reads only y_in, so each output uses unfiltered neighbours, and an
	 * end point reuses its own value for the missing neighbour: y_in 3, 6, 9 gives 4, 6, 8.
	 */
	public void SmoothProfit() {
		int i;
		double s, sm, sp;

		for (i = 0; i < n; i++) {
			sp = y_in[i];
			sm = y_in[i];
			s = y_in[i];
			if ((i - 1) >= 0) {
				sm = y_in[i - 1];
			}
			if ((i + 1) < n) {
				s = y_in[i + 1];
			}
			s = (sm + sp + s) / 3;
			y_out[i] = s;
		}
	}

	synchronized public void SmoothProfitCmd() {
		int i;

		n = Math.min(profx.length, profy.length);
		y_in = new double[n];
		y_out = new double[n];
		x_in = new double[n];

		for (i = 0; i < n; i++) {
			x_in[i] = profx[i];
		}
		for (i = 0; i < n; i++) {
			y_in[i] = profy[i];
		}
		for (i = 0; i < n; i++) {
			original_profy[i] = profy[i];
		}

		SmoothProfit();

		for (i = 0; i < n; i++) {
			profy[i] = y_out[i];
		}
		only_refresh = 1;
		setupChart();
		only_refresh = 0;
	}

	/**
	 * This restores the snapshot from the last filter command or full reload and redraws without
	 * reloading.
	 */
	synchronized public void Undo() {
		int i;

		for (i = 0; i < original_profy.length; i++) {
			profy[i] = original_profy[i];
		}
		only_refresh = 1;
		setupChart();
		only_refresh = 0;
	}

	/**
	 * The chart sits in the centre with the projection list below it, the F(x) value and the S
	 * field (default 10) above it, and the four command buttons in a ten-row column on the right.
	 */
	public NashProfit() {
		super("Smooth and Wiener Filters");
		System.out
				.println("Analyser Walras Profit. ( A. Autorius, 1999, Kaunas\n"
						+ " Modified By B. Keitejas IN-9/2 VGTU Vilnius 2003\n"
						+ " Modified By C. Taisytojas VDU Kaunas 2005\n"
						+ " Modified By D.Pildytojas & E.Tvarkytojas KTU Kaunas 2006 )");
		only_refresh = 0;
		chart = new lt.selmera.charts.Chart();
		getContentPane().add("Center", chart);
		projectionChoice = new JComboBox();
		projectionChoice
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent ae) {
						projection = projectionChoice.getSelectedIndex();
						// The selected index is -1 when nothing is selected, for example after
						// removeAllItems, so the chart is rebuilt only for a real selection.
						if (projection > -1) {
							setupChart();
						}
					}
				});
		getContentPane().add("South", projectionChoice);

		JPanel container = new JPanel();
		JPanel label_panel = new JPanel();
		JPanel tf_panel = new JPanel();
		JPanel button_panel = new JPanel();

		container.setLayout(new java.awt.GridLayout(2, 1));
		tf_panel.setLayout(new java.awt.GridLayout(1, 0, 0, 0));
		label_panel.setLayout(new java.awt.GridLayout(1, 0, 0, 0));
		button_panel.setLayout(new java.awt.GridLayout(10, 1));

		btn_smooth = new JButton(CMD_SMOOTH);
		btn_smooth.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				SmoothProfitCmd();
			}
		});
		button_panel.add("Center", btn_smooth);

		btn_wiener = new JButton(CMD_WIENER);
		btn_wiener.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				WienerFilterCmd();
			}
		});
		button_panel.add("Center", btn_wiener);

		btn_undo = new JButton(CMD_UNDO);
		btn_undo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				Undo();
			}
		});
		button_panel.add("Center", btn_undo);

		btn_refresh = new JButton(CMD_REFRESH);
		btn_refresh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// Refresh recomputes the domain's points and reloads allX/allY; setupChart then
				// runs with only_refresh at 0, so any filtering is replaced by the fresh profile.
				results.task().wienerDomain().calculatePoints();
				allX = results.task().wienerDomain().getX();
				allY = results.task().wienerDomain().getY();
				setupChart();
			}
		});
		button_panel.add("Center", btn_refresh);

		diff = new JLabel("0");
		st = new JTextField("10", 6);

		label_panel.add("North", new JLabel("F(x)="));
		label_panel.add("North", diff);
		label_panel.add("North", new JLabel("S="));
		label_panel.add("North", st);
		container.add("North", label_panel);
		container.add("North", tf_panel);

		getContentPane().add("North", container);
		getContentPane().add("East", button_panel);
	}

	protected void loadCmd() {
		boolean failure = false;
		boolean modified = true;

	}

	protected lt.selmera.charts.ChartPointSeries series;

	protected javax.swing.JComboBox projectionChoice;

	protected int projection = 0;

	protected lt.selmera.charts.Chart chart;

	/**
	 * This builds new axes, a new series and a new grid on every call, and when only_refresh is 0
	 * it also reloads profx/profy for the selected projection and snapshots profy for Undo.
	 */
	synchronized protected void setupChart() {
		Vector allSeries = new Vector();
		lt.selmera.charts.MathAxisMapper xValueMapper;
		lt.selmera.charts.MathAxisMapper yValueMapper = new lt.selmera.charts.MathAxisMapper();
		xValueMapper = new lt.selmera.charts.MathAxisMapper();
		lt.selmera.charts.XAxis xAxis = new lt.selmera.charts.XAxis(
				xValueMapper);
		lt.selmera.charts.YAxis yAxis = new lt.selmera.charts.YAxis(
				yValueMapper);
		series = new lt.selmera.charts.ConnectedSeries(this, xAxis, yAxis);

		lt.selmera.charts.Grid grid = new lt.selmera.charts.Grid(xAxis, yAxis);
		xAxis.setLabel(dimensions[projection]);
		if (only_refresh == 0) {
			profx = new double[pointCount()];
			profy = new double[pointCount()];
			original_profy = new double[pointCount()];
			CalculateOutput(results);
			original_profy = profy.clone();
		}
		cur_point_nr = 0;
		double min;
		double max;
		min = GetYMin();
		max = GetYMax();

		// A flat profile would give an empty y range, so it is widened by one on each side: all
		// values 5 give 4 to 6.
		if (min == max) {
			min -= 1;
			max += 1;
		}
		yValueMapper.range.setRange(min, max);

		xValueMapper.range.setRange(GetXMin(), GetXMax());

		allSeries.addElement(series);
		xAxis.prepare();
		yAxis.prepare();
		chart.setup(allSeries);
		chart.setLeftAxis(yAxis);
		chart.setXAxis(xAxis);
		chart.setGrid(grid);
		chart.repaint();
	}

	private File f = null;

	Vector all = null;

	/**
	 * While all is null the count is the length of the first row of allX, otherwise the size of
	 * the first vector in all.
	 */
	public int pointCount() {
		if (all == null) {
			return allX[0].length;
		} else {
			return ((Vector) all.elementAt(0)).size();
		}
	}

	/**
	 * With all in use, column 0 gives x and column projection+1 gives y, each parsed from its
	 * string form. Otherwise row projection of allX/allY is cloned, and if allY has no such row,
	 * profx/profy keep the zeros setupChart allocated.
	 */
	public void CalculateOutput(ResultRepository x) {
		if (all == null || ((Vector) all.elementAt(0)).size() <= projection) {
			if (allY.length > projection) {
				profx = allX[projection].clone();
				profy = allY[projection].clone();
			}
		} else {
			for (int i = 0; i < ((Vector) all.elementAt(0)).size(); i++) {
				profx[i] = Double.parseDouble(((Vector) all.elementAt(0))
						.elementAt(i).toString());
				profy[i] = Double.parseDouble(((Vector) all
						.elementAt(projection + 1)).elementAt(i).toString());
			}
		}
	}

	synchronized public lt.selmera.charts.ChartPoint point(int aIndex) {
		// pointFromResult reads the index from this field, and the result argument is not used for
		// the values. Synchronized with setupChart, which resets the field from the minimizer thread.
		cur_point_nr = aIndex;
		return pointFromResult(results.lastResult());
	}

	/**
	 * The index must be below the length of profx and profy, which setupChart sizes from
	 * pointCount.
	 */
	protected lt.selmera.charts.ChartPoint pointFromResult(Result singleResult) {
		double x;
		double y;
		x = profx[cur_point_nr];
		y = profy[cur_point_nr];
		return new lt.selmera.charts.InvisibleDot(new Double(x), new Double(y));
	}

	private static final String CMD_SMOOTH = "Smooth";

	private static final String CMD_WIENER = "Wiener";

	private static final String CMD_UNDO = "Undo";

	private static final String CMD_REFRESH = "Refresh";

	private static final String CMD_LOAD = "Load";

	/**
	 * A repository without a Wiener domain is ignored; otherwise the new arrays replace allX/allY
	 * and the rebuild drops any filtering.
	 */
	synchronized public void newResult(ResultRepository x) {

		Elevation elev = x.task().wienerDomain();
		if (elev != null) {
			allX = elev.getX();
			allY = elev.getY();
			{
				setupChart();
			}
		}
	}

	/**
	 * This also puts the repository's minimum value into the F(x) label.
	 */
	synchronized public void newProgressResult(ResultRepository x) {
		Elevation elev = x.task().wienerDomain();
		if (elev != null) {
			allX = elev.getX();
			allY = elev.getY();
			diff.setText(Double.toString(x.minValue()));
			setupChart();
		}

	}

	public void finalResult(ResultRepository x) {
		newProgressResult(x);
	}

	/**
	 * This loads the dimension names and arrays, starts on projection 1 and refills the list, then
	 * draws the chart and registers as an observer before showing the window.
	 */
	synchronized public void prepare(ResultRepository x) {
		super.prepare(x);

		Elevation elev = x.task().wienerDomain();
		dimensions = elev.dimensions();
		int dimcount = dimensions.length;

		dimensions = elev.dimensions();
		allX = elev.getX();
		allY = elev.getY();
		projection = 1;

		projectionChoice.removeAllItems();
		for (int i = 0; i < dimensions.length; i++) {
			projectionChoice.addItem(dimensions[i]);
		}
		setupChart();
		diff.setText(Double.toString(x.minValue()));
		setupChart();
		x.addObserver(this);
		show();

	}

	synchronized public void newLog(ResultRepository x) {
		chart.repaint();
	}

}
