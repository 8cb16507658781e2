/*
 * Defines a two-variable test function, sin or cos of x0² + x1² scaled by a multiplier. Both
 * settings are public fields that the property sheet edits. It also names a spectrum analyzer,
 * which it loads by class name.
 */
package lt.allerex.gmj.tasks;

import lt.allerex.gmj.AbstractTask;
import lt.allerex.gmj.Domain;
import lt.allerex.gmj.Point;
import lt.allerex.gmj.TaskWithAnalyzers;
import lt.allerex.gmj.propertySheet.ChoiceProperty;
import lt.allerex.gmj.propertySheet.DoubleProperty;
import lt.allerex.gmj.propertySheet.FieldProvider;
import lt.allerex.gmj.propertySheet.PropertyManager;

public class Sin extends AbstractTask implements TaskWithAnalyzers {
	private SinDomain domain = new SinDomain();

	public double multiplier = 1.0;
	public int function = 1;

	public Class<?>[] analyzers() throws ClassNotFoundException {
		Class<?> spectrumClass = Class.forName("lt.allerex.gmj.analysis.Spectrum");
		return new Class<?>[] { spectrumClass };
	}

	public void customize(PropertyManager propertymanager) {
		String[] function_names = { "sin", "cos" };
		propertymanager.add(new DoubleProperty("Multiplier", new FieldProvider(this, "multiplier"), 0.1, 1000.0));
		// The choice index follows the order of function_names, so 0 means sin and 1 means cos,
		// which matches the test in f; the default of 1 selects cos.
		propertymanager.add(new ChoiceProperty("Function", new FieldProvider(this, "function"), function_names));
	}

	public Domain domain() {
		return domain;
	}

	public double f(Point point) {
		// Any value other than 0 falls through to cos; e.g. point (1, 1) with multiplier 2 and
		// function 0 gives 2 × sin(2) ≈ 1.819.
		return function == 0 ? Math.sin(point.x[0] * point.x[0] + point.x[1] * point.x[1]) * multiplier : Math.cos(point.x[0] * point.x[0] + point.x[1] * point.x[1]) * multiplier;
	}
}
