package lt.selmera.function;

/**
 * The names a parser may use: variables and functions, looked up here and then in the parent.
 */
public abstract class Environment {
	protected final Environment parent;

	protected Environment(Environment parent) {
		this.parent = parent;
	}

	/**
	 * The expression a name stands for, or null when the name is unknown.
	 */
	public Expression variable(String name) {
		return parent == null ? null : parent.variable(name);
	}

	/**
	 * The call of a named function on the arguments, or null when it is unknown or takes another
	 * number of arguments.
	 */
	public Expression call(String name, Expression[] args) {
		return parent == null ? null : parent.call(name, args);
	}
}
