/*
 * The window wires the task and method choices to the parameter sheet and starts each run as a
 * fresh ResultSet driven by a Minimizer. The Minimizer reports back through the MinimizerDirector
 * callbacks, which may come from another thread and are passed to the event thread before the
 * buttons change. The running flag decides which buttons and choices are enabled, and the Analysis
 * menu is rebuilt for each run's task.
 */
package lt.allerex.gmj.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import lt.allerex.gmj.Method;
import lt.allerex.gmj.Task;
import lt.allerex.gmj.TaskWithAnalyzers;
import lt.allerex.gmj.analysis.NashProfit;
import lt.allerex.gmj.analysis.Projection;
import lt.allerex.gmj.analysis.ResultAnalyzer;
import lt.allerex.gmj.methods.MonteCarlo;
import lt.allerex.gmj.propertySheet.Header;
import lt.allerex.gmj.propertySheet.PropertySheet;
import lt.allerex.gmj.tasks.Sin;
import lt.selmera.debug.ErrorLog;
import lt.selmera.swing.applet.AppletFrame;

/**
 * The main window: the task and method with their parameters on the left, the best result of
 * the run on the right, Start/Suspend/Resume/Stop below, and the analysis windows in the
 * Analysis menu.
 */
public class MinimizerApplet extends JApplet implements MinimizerDirector {
	private static final long serialVersionUID = 1L;

	/**
	 * Parallel to the combo boxes: task() and method() index these arrays by the selected
	 * position.
	 */
	protected Task[] tasks = { new Sin() };
	protected Method[] methods = { new MonteCarlo() };
	protected JComboBox<String> taskChoice = new JComboBox<String>(names(tasks));
	protected JComboBox<String> methodChoice = new JComboBox<String>(names(methods));
	protected PropertySheet parameters = new PropertySheet();
	protected ResultSheet resultSheet = new ResultSheet();
	protected JButton start = new JButton("Start");
	protected JButton suspend = new JButton("Suspend");
	protected JButton resume = new JButton("Resume");
	protected JButton stop = new JButton("Stop");
	protected JMenu analysis = new JMenu("Analysis");

	protected ResultSet set;
	protected Minimizer minimizer;
	/**
	 * Volatile because minimizationComplete clears it on the minimizer's side while updateState
	 * reads it on the event thread.
	 */
	protected volatile boolean running;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new AppletFrame(new MinimizerApplet(), "GMJ", new Dimension(800, 600));
			}
		});
	}

	private static String[] names(Object[] objects) {
		String[] names = new String[objects.length];
		for (int i = 0; i < objects.length; i++)
			names[i] = objects[i].getClass().getSimpleName();
		return names;
	}

	protected Task task() {
		return tasks[taskChoice.getSelectedIndex()];
	}

	protected Method method() {
		return methods[methodChoice.getSelectedIndex()];
	}

	public void init() {
		ActionListener choice = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Changing the task or method rebuilds the whole sheet.
				customize();
			}
		};
		taskChoice.addActionListener(choice);
		methodChoice.addActionListener(choice);
		JPanel choices = new JPanel(new GridLayout(2, 1));
		choices.add(taskChoice);
		choices.add(methodChoice);
		JPanel left = new JPanel(new BorderLayout());
		left.add(choices, BorderLayout.NORTH);
		left.add(parameters, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.add(start);
		buttons.add(suspend);
		buttons.add(resume);
		buttons.add(stop);
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startRun();
			}
		});
		suspend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Suspend, Resume and Stop are enabled only while running, so minimizer is already
				// set by the time they are clicked.
				minimizer.suspendMinimizer();
			}
		});
		resume.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				minimizer.resumeMinimizer();
			}
		});
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				minimizer.stopMinimizer();
			}
		});

		JMenuBar bar = new JMenuBar();
		bar.add(analysis);
		setJMenuBar(bar);

		getContentPane().add(new Logo(new String[] { "GMJ", "Global minimization workbench" }), BorderLayout.NORTH);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, resultSheet), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Fills the sheet for the first choices and, through updateState, sets the buttons before
		// any run.
		customize();
	}

	/**
	 * Fills the parameter sheet from the chosen task and method.
	 */
	protected void customize() {
		// removeAll and then complete bracket the batch of adds, as PropertyManager asks.
		parameters.removeAll();
		parameters.add(new Header("Task", (String) taskChoice.getSelectedItem()));
		task().customize(parameters);
		parameters.add(new Header("Method", (String) methodChoice.getSelectedItem()));
		method().customize(parameters);
		parameters.complete();
		updateState();
	}

	/**
	 * A new run disposes the last one's results, which closes its analysis windows.
	 */
	protected void startRun() {
		if (set != null)
			set.dispose();
		set = new ResultSet(method(), task());
		// The sheet observes the set before the run starts, so it misses no result.
		set.addObserver(resultSheet);
		minimizer = new Minimizer(this, set);
		// Set before the thread starts: if it were set after, a run that finished at once would
		// leave running true for good.
		running = true;
		minimizer.startMinimizer();
		buildAnalysisMenu();
	}

	protected void buildAnalysisMenu() {
		analysis.removeAll();
		addAnalyzer("Projection", Projection.class);
		// Only tasks whose wienerDomain is not null get the smoothing window.
		if (set.task().wienerDomain() != null) {
			// the task's profiles with this run's parameters
			set.task().wienerDomain().calculatePoints();
			addAnalyzer("Smooth and Wiener Filters", NashProfit.class);
		}
		if (set.task() instanceof TaskWithAnalyzers) {
			try {
				// If analyzers() throws, the task's own windows are left out and the others stay.
				Class<?>[] own = ((TaskWithAnalyzers) set.task()).analyzers();
				for (int i = 0; i < own.length; i++)
					addAnalyzer(own[i].getSimpleName(), own[i]);
			} catch (ClassNotFoundException e) {
				ErrorLog.defaultLog().log("Analyzer not found", e);
			}
		}
	}

	protected void addAnalyzer(String name, final Class<?> analyzer) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The set field is read at click time, so an item always prepares the current run.
				// A class without a no-argument constructor, or one not implementing
				// ResultAnalyzer, is logged as failed.
				try {
					((ResultAnalyzer) analyzer.getDeclaredConstructor().newInstance()).prepare(set);
				} catch (Exception x) {
					ErrorLog.defaultLog().log("Analysis failed", x);
				}
			}
		});
		analysis.add(item);
	}

	protected void updateState() {
		// isSuspended is asked only while running, so a null minimizer before the first run is
		// never touched.
		boolean suspended = running && minimizer.isSuspended();
		start.setEnabled(!running);
		suspend.setEnabled(running && !suspended);
		resume.setEnabled(suspended);
		stop.setEnabled(running);
		taskChoice.setEnabled(!running);
		methodChoice.setEnabled(!running);
	}

	public void minimizerStateChanged() {
		// Component state is changed on the event thread, whichever thread calls.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateState();
			}
		});
	}

	public void minimizationComplete() {
		// Cleared before the update is queued, so updateState sees the run as ended.
		running = false;
		minimizerStateChanged();
	}
}
