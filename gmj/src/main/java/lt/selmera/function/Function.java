package lt.selmera.function;

/**
 * A named function: its parameter names and its parsed body.
 */
public class Function {
	private final String name;
	private final String[] parameters;
	private final Expression body;

	public Function(String name, String[] parameters, Expression body) {
		this.name = name;
		this.parameters = parameters;
		this.body = body;
	}

	public String name() {
		return name;
	}

	public String[] parameters() {
		return parameters;
	}

	/**
	 * The body; its toString gives the source text.
	 */
	public Expression body() {
		return body;
	}

	public double value(double... args) {
		return body.value(args);
	}
}
