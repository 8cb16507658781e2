/*
 * Turns a function body into a tree of Expression objects by recursive descent, one method per
 * precedence level: sum calls product, product calls unary, unary calls power, and power calls
 * atom, which goes back to sum inside parentheses and call arguments. Names are resolved against
 * the environment while parsing, so an unknown name or a wrong number of arguments fails here and
 * not at evaluation. Every level reads and advances the shared text and pos fields, which parse
 * resets.
 */
package lt.selmera.function;

import lt.selmera.function.parser.ParseException;

/**
 * Parses a function body: numbers, names of the environment, + - * / ^ (power, right
 * associative), unary minus, parentheses and calls name(a, b).
 */
public class FunctionParser {
	private final Environment environment;
	private String text;
	private int pos;

	public FunctionParser(Environment environment) {
		this.environment = environment;
	}

	/**
	 * The returned expression gives the text back from toString.
	 */
	public Expression parse(final String text) throws ParseException {
		this.text = text;
		pos = 0;
		// After the top level returns, any non-blank character left over, as in "1 2", is an error
		// rather than being ignored.
		final Expression root = sum();
		skip();
		if (pos < text.length())
			throw error("unexpected '" + text.charAt(pos) + "'");
		return new Expression() {
			public double value(double[] args) {
				return root.value(args);
			}

			public String toString() {
				return text;
			}
		};
	}

	private Expression sum() throws ParseException {
		Expression left = product();
		while (true) {
			final char op = peek();
			if (op != '+' && op != '-')
				return left;
			pos++;
			final Expression a = left, b = product();
			// The loop folds to the left, so 1-2-3 builds (1-2)-3 = -4; op is captured in each
			// node and tested on every evaluation.
			left = new Expression() {
				public double value(double[] args) {
					return op == '+' ? a.value(args) + b.value(args) : a.value(args) - b.value(args);
				}
			};
		}
	}

	private Expression product() throws ParseException {
		Expression left = unary();
		while (true) {
			final char op = peek();
			if (op != '*' && op != '/')
				return left;
			pos++;
			final Expression a = left, b = unary();
			left = new Expression() {
				public double value(double[] args) {
					return op == '*' ? a.value(args) * b.value(args) : a.value(args) / b.value(args);
				}
			};
		}
	}

	private Expression unary() throws ParseException {
		// Minus is read before power, so it binds looser than ^: -2^2 parses as -(2^2) = -4.
		if (peek() == '-') {
			pos++;
			final Expression a = unary();
			return new Expression() {
				public double value(double[] args) {
					return -a.value(args);
				}
			};
		}
		if (peek() == '+') {
			pos++;
			return unary();
		}
		return power();
	}

	private Expression power() throws ParseException {
		final Expression base = atom();
		if (peek() != '^')
			return base;
		pos++;
		// The exponent is read by unary, which reaches power again, so ^ groups to the right,
		// 2^3^2 = 2^9 = 512, and a signed exponent such as 2^-1 is accepted.
		final Expression exponent = unary();
		return new Expression() {
			public double value(double[] args) {
				return Math.pow(base.value(args), exponent.value(args));
			}
		};
	}

	private Expression atom() throws ParseException {
		char c = peek();
		if (c == '(') {
			pos++;
			Expression e = sum();
			expect(')');
			return e;
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			// An e or E counts as an exponent only when digits follow, after an optional sign;
			// otherwise pos goes back to the e, so "2e" reads 2 and leaves the e, which the caller
			// then rejects.
			if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
				int mark = pos++;
				if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-'))
					pos++;
				if (pos < text.length() && Character.isDigit(text.charAt(pos)))
					while (pos < text.length() && Character.isDigit(text.charAt(pos)))
						pos++;
				else
					pos = mark;
			}
			try {
				// Runs of digits and dots are not checked while scanning, so text like 1.2.3
				// reaches parseDouble and turns into a ParseException here.
				return SimpleEnvironment.constant(Double.parseDouble(text.substring(start, pos)));
			} catch (NumberFormatException x) {
				throw error("bad number " + text.substring(start, pos));
			}
		}
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
				pos++;
			String name = text.substring(start, pos);
			if (peek() == '(') {
				pos++;
				java.util.Vector<Expression> args = new java.util.Vector<Expression>();
				// Empty parentheses give a call with zero arguments; the environment decides
				// whether that arity exists.
				if (peek() != ')') {
					args.addElement(sum());
					while (peek() == ',') {
						pos++;
						args.addElement(sum());
					}
				}
				expect(')');
				Expression call = environment.call(name, args.toArray(new Expression[args.size()]));
				if (call == null)
					throw error("unknown function " + name + " of " + args.size() + " arguments");
				return call;
			}
			Expression v = environment.variable(name);
			if (v == null)
				throw error("unknown name " + name);
			return v;
		}
		throw error(pos < text.length() ? "unexpected '" + c + "'" : "unexpected end");
	}

	private void expect(char c) throws ParseException {
		if (peek() != c)
			throw error("'" + c + "' expected");
		pos++;
	}

	/**
	 * The next character after blanks, or 0 at the end.
	 */
	private char peek() {
		skip();
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private ParseException error(String what) {
		return new ParseException(what + " at " + pos + " in \"" + text + "\"");
	}
}
