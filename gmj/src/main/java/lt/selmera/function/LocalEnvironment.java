/*
 * Resolves a function's parameter names to expressions that read the matching slot of the args
 * array when evaluated, and passes any other name on to the parent.
 */
package lt.selmera.function;

/**
 * Puts a function's parameter names in scope; parameter i reads args[i].
 */
public class LocalEnvironment extends Environment {
	private final String[] parameters;

	public LocalEnvironment(Environment parent, String[] parameters) {
		super(parent);
		this.parameters = parameters;
	}

	public Expression variable(String name) {
		for (int i = 0; i < parameters.length; i++)
			if (parameters[i].equals(name)) {
				final int index = i;
				return new Expression() {
					public double value(double[] args) {
						return args[index];
					}
				};
			}
		return super.variable(name);
	}
}
