package lt.selmera.function;

/**
 * A parsed expression; args holds the values of the function's parameters, in their order.
 */
public abstract class Expression {
	public abstract double value(double[] args);
}
