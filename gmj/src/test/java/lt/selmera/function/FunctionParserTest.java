/*
 * Tests two things: a parser that turns expression text into a function of positional arguments,
 * and an editor that replaces a held function's body from text. The eval helper names the
 * arguments x and y, parses, and evaluates with the given values. The editor test links a field
 * provider to the holder's field, sets new text, and checks that rejected text leaves the earlier
 * body in place.
 */
package lt.selmera.function;

import static org.junit.Assert.*;

import org.junit.Test;

import lt.allerex.gmj.propertySheet.FieldProvider;
import lt.allerex.gmj.propertySheet.FunctionEditor;
import lt.allerex.gmj.propertySheet.InvalidPropertyException;
import lt.selmera.function.parser.ParseException;

public class FunctionParserTest {
	public static class Holder {
		public Function function;
	}

	/**
	 * Builds a fresh parser for each call; calls that use neither x nor y may pass no arguments at
	 * all.
	 */
	private static double eval(String text, double... args) throws ParseException {
		return new FunctionParser(new LocalEnvironment(new SimpleEnvironment(), new String[] { "x", "y" }))
				.parse(text).value(args);
	}

	@Test
	public void parsesAndComputes() throws ParseException {
		// With x=3 and y=0: 2*9 + sin(0) - -1 = 18 + 0 + 1 = 19, so a unary minus after a binary
		// minus must parse.
		assertEquals(19, eval("2*x^2 + sin(y) - -1", 3, 0), 1e-12);
		// Gives 2^(3^2) = 512, not (2^3)^2 = 64, so ^ groups to the right.
		assertEquals(512, eval("2^3^2"), 0);
		// Gives -(2^2), so ^ binds tighter than unary minus.
		assertEquals(-4, eval("-2^2"), 0);
		assertEquals(1.5, eval("max(x, y) / 2 + cos(pi) * 0", 3, 1), 1e-12);
		assertEquals(1e-3, eval("1e-3"), 0);
		// Each text must throw ParseException: a dangling operator, an unbound name, an unknown
		// call, an unclosed bracket, two adjacent terms, and a one-argument pow.
		for (String bad : new String[] { "x +", "z", "foo(1)", "(1", "1 2", "pow(1)" })
			try {
				eval(bad, 1, 2);
				fail(bad);
			} catch (ParseException expected) {
			}
	}

	@Test
	public void functionEditorReplacesTheBody() throws Exception {
		Holder holder = new Holder();
		FieldProvider provider = new FieldProvider(holder, "function");
		holder.function = new Function("f", new String[] { "x" },
				new FunctionParser(new LocalEnvironment(new SimpleEnvironment(), new String[] { "x" })).parse("x"));
		FunctionEditor editor = new FunctionEditor(provider);

		editor.setAsString("x*x + 1");
		assertEquals("x*x + 1", editor.getAsString());
		assertEquals("f", holder.function.name());
		// With x=3 the new body gives 3*3 + 1 = 10.
		assertEquals(10, holder.function.value(3), 0);
		try {
			editor.setAsString("x*");
			fail();
		} catch (InvalidPropertyException expected) {
		}
		// The failed set left the body alone, and the body's text keeps its spacing as typed.
		assertEquals("x*x + 1", holder.function.body().toString());
	}
}
