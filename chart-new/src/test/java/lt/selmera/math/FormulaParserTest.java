/*
 * Evaluates infix formulas with FormulaParser, where eval's argument supplies x0. The second test
 * traces precedence: 2+3^2*2 must give 2+9*2 = 20, and 8-2*3+1 must run left to right as 8-6+1 =
 * 3.
 */
package lt.selmera.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormulaParserTest {

	@Test
	public void evaluatesWithOperatorPrecedenceAndVariables() throws Exception {
		assertEquals(7.0, new FormulaParser("1+2*3").eval(), 1e-9);
		assertEquals(9.0, new FormulaParser("(1+2)*3").eval(), 1e-9);
		assertEquals(11.0, new FormulaParser("2*x0+1").eval(5.0), 1e-9);
		assertEquals(-3.0, new FormulaParser("-x0").eval(3.0), 1e-9);
	}

	@Test
	public void popsOnlyTheOperatorsThatBindAtLeastAsTight() throws Exception {
		assertEquals(20.0, new FormulaParser("2+3^2*2").eval(), 1e-9);
		assertEquals(3.0, new FormulaParser("8-2*3+1").eval(), 1e-9);
	}
}
