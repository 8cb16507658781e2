/*
 * Root environment with no parent: it knows only the constants pi and e and a fixed set of one-
 * and two-argument java.lang.Math functions, and answers null for anything else, which the parser
 * reports as an error.
 */
package lt.selmera.function;

/**
 * The global names: the constants pi and e, and the functions of java.lang.Math.
 */
public class SimpleEnvironment extends Environment {
	public SimpleEnvironment() {
		super(null);
	}

	public Expression variable(String name) {
		if (name.equals("pi"))
			return constant(Math.PI);
		if (name.equals("e"))
			return constant(Math.E);
		return null;
	}

	public Expression call(final String name, final Expression[] a) {
		// Arity is checked together with the name, so sin(1, 2) or pow(2) give null, which the
		// parser turns into an unknown-function error.
		if (a.length == 1) {
			switch (name) {
			case "sin": case "cos": case "tan": case "asin": case "acos": case "atan":
			case "exp": case "log": case "sqrt": case "abs":
				return new Expression() {
					public double value(double[] args) {
						return apply1(name, a[0].value(args));
					}
				};
			}
		} else if (a.length == 2) {
			switch (name) {
			case "pow": case "min": case "max": case "atan2":
				return new Expression() {
					public double value(double[] args) {
						return apply2(name, a[0].value(args), a[1].value(args));
					}
				};
			}
		}
		return null;
	}

	/**
	 * Used by the parser for number literals as well as here for pi and e.
	 */
	static Expression constant(final double c) {
		return new Expression() {
			public double value(double[] args) {
				return c;
			}
		};
	}

	static double apply1(String name, double v) {
		switch (name) {
		case "sin": return Math.sin(v);
		case "cos": return Math.cos(v);
		case "tan": return Math.tan(v);
		case "asin": return Math.asin(v);
		case "acos": return Math.acos(v);
		case "atan": return Math.atan(v);
		case "exp": return Math.exp(v);
		case "log": return Math.log(v);
		case "sqrt": return Math.sqrt(v);
		// Only abs reaches the default, because call admits no other one-argument names; likewise
		// only atan2 reaches the default in apply2.
		default: return Math.abs(v);
		}
	}

	static double apply2(String name, double u, double v) {
		switch (name) {
		case "pow": return Math.pow(u, v);
		case "min": return Math.min(u, v);
		case "max": return Math.max(u, v);
		default: return Math.atan2(u, v);
		}
	}
}
