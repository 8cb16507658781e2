/*
 * Each coordinate change and each observer callback that can move the best point recomputes the
 * whole spectrum in calculate, possibly on two threads at once. Results are published under
 * publishLock with a sequence number, so a slower, older computation never replaces a newer one.
 * The chart's Provider then reads the published arrays.
 */
package lt.allerex.gmj.analysis;

import javax.swing.JComboBox;

import lt.allerex.gmj.Domain;
import lt.allerex.gmj.Point;
import lt.allerex.gmj.ResultRepository;
import lt.allerex.gmj.Task;
import lt.selmera.chart.ChartObject;
import lt.selmera.chart.Grid;
import lt.selmera.chart.MathAxisMapper;
import lt.selmera.chart.chart2D.AbstractChartPointProvider;
import lt.selmera.chart.chart2D.Axis2DX;
import lt.selmera.chart.chart2D.Axis2DY;
import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.ChartPoint;
import lt.selmera.chart.chart2D.ConnectedSeries;
import lt.selmera.chart.chart2D.InvisibleDot;
import lt.selmera.math.Fourier;

/**
 * Amplitude spectrum of the task along the chosen coordinate: the task is sampled at SAMPLES
 * evenly spaced points across the domain through the best point found so far (the middle of
 * the domain before there is one), and the amplitude of each frequency (cycles per unit) is
 * drawn. It is computed again on each new best point.
 */
public class Spectrum extends ResultFrame {
	private static final long serialVersionUID = 1L;

	protected static final int SAMPLES = 64;

	protected Chart2D chart = new Chart2D();
	protected JComboBox<String> coordinateChoice = new JComboBox<String>();
	/**
	 * Written by the combo box listener on the event thread and read by calculate on the minimizer
	 * thread, hence volatile.
	 */
	protected volatile int coordinate = 0;
	protected MathAxisMapper xMapper = new MathAxisMapper();
	protected MathAxisMapper yMapper = new MathAxisMapper();
	/** [0] frequencies, [1] amplitudes */
	protected volatile double[][] spectrum = new double[2][0];
	protected final Provider provider = new Provider();
	private final Object publishLock = new Object();
	/**
	 * started numbers each calculate call; shown is the number of the newest one published. If
	 * call 3 publishes before call 2 finishes, call 2 finds 2 < 3 and is dropped.
	 */
	private long started, shown;

	public Spectrum() {
		super("Spectrum");
		getContentPane().add("Center", new lt.selmera.swing.JChartPanel(chart));
		getContentPane().add("South", coordinateChoice);
		coordinateChoice.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				// getSelectedIndex is -1 when nothing is selected; calculate then returns without
				// drawing.
				coordinate = coordinateChoice.getSelectedIndex();
				calculate();
			}
		});
		Axis2DX x = new Axis2DX(xMapper);
		Axis2DY y = new Axis2DY(yMapper);
		x.setLabel("frequency");
		y.setLabel("amplitude");
		chart.setLAxis(y);
		chart.setXAxis(x);
		chart.setObjects(new ChartObject[] { new Grid(x, y), x, y, new ConnectedSeries(provider, x, y) });
	}

	public void prepare(ResultRepository x) {
		super.prepare(x);
		String[] dim = x.task().domain().dimensions();
		for (int i = 0; i < dim.length; i++)
			coordinateChoice.addItem(dim[i]);
		calculate();
		x.addObserver(this);
		setVisible(true);
	}

	/**
	 * Not synchronized: it is called both from the window and from the minimizer thread, which
	 * holds the repository's lock while it tells the observers.
	 */
	protected void calculate() {
		final int c;
		final long run;
		synchronized (publishLock) {
			c = coordinate;
			run = ++started;
		}
		if (results == null || c < 0)
			return;
		Task task = results.task();
		Domain domain = task.domain();
		double[] centre = new double[domain.min.length];
		// The last progress result holds the lowest value so far.
		int best = results.progressResultCount() - 1;
		if (best >= 0 && results.progressResultAt(best).point != null)
			centre = results.progressResultAt(best).point.x.clone();
		else
			for (int i = 0; i < centre.length; i++)
				centre[i] = (domain.min[i] + domain.max[i]) / 2;

		double span = domain.max[c] - domain.min[c];
		double[] re = new double[SAMPLES];
		double[] im = new double[SAMPLES];
		for (int k = 0; k < SAMPLES; k++) {
			double[] p = centre.clone();
			// The maximum itself is never sampled, so the samples cover exactly one period of
			// length span; on [-3, 3] they are 6/64 = 0.09375 apart, running from -3 to 2.90625.
			p[c] = domain.min[c] + span * k / SAMPLES;
			re[k] = task.f(new Point(p));
		}
		Fourier.fft(re, im, -1);

		// Only bins 0 to SAMPLES/2 (33 of them) are kept, because for real samples the rest mirror
		// these.
		int n = SAMPLES / 2 + 1;
		double[][] s = new double[2][n];
		double top = 0;
		for (int k = 0; k < n; k++) {
			// With span 6, bin 1 is 1/6 cycle per unit and bin 32 is about 5.33.
			s[0][k] = k / span;
			// Every bin but 0 and SAMPLES/2 is doubled for its mirrored twin. A sine of amplitude
			// A lying on bin k has magnitude A*64/2, so it is drawn as A.
			s[1][k] = Math.hypot(re[k], im[k]) / SAMPLES * ((k == 0 || k == SAMPLES / 2) ? 1 : 2);
			top = Math.max(top, s[1][k]);
		}
		synchronized (publishLock) {
			if (run < shown)
				return;
			shown = run;
			// The axis ranges change in the same locked step as spectrum, each running from 0 to
			// the highest frequency or amplitude.
			xMapper.range.setRange(0, s[0][n - 1]);
			yMapper.range.setRange(0, top);
			spectrum = s;
		}
		provider.changed();
	}

	/**
	 * Ignored: only a new progress result moves the centre of the samples.
	 */
	public void newResult(ResultRepository x) {
	}

	public void newProgressResult(ResultRepository x) {
		calculate();
	}

	public void finalResult(ResultRepository x) {
		calculate();
	}

	public void logStarted(ResultRepository x) {
		calculate();
	}

	class Provider extends AbstractChartPointProvider {
		public ChartPoint point(int i) {
			// The array is read once so that both coordinates come from the same published
			// spectrum.
			double[][] s = spectrum;
			return new InvisibleDot(Double.valueOf(s[0][i]), Double.valueOf(s[1][i]));
		}

		public int pointCount() {
			return spectrum[0].length;
		}

		void changed() {
			firePointsChanged();
		}
	}
}
