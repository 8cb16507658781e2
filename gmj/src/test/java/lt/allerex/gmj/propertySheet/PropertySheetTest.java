/*
 * Builds a property sheet from a Sin task and a MonteCarlo method, then edits its fields as a user
 * would and checks which inputs are refused and what reaches the objects.
 */
package lt.allerex.gmj.propertySheet;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Container;

import javax.swing.JComboBox;

import org.junit.Test;

import lt.allerex.gmj.methods.MonteCarlo;
import lt.allerex.gmj.tasks.Sin;

public class PropertySheetTest {
	/** Types the text and leaves the field, as a user does. */
	private static boolean type(NotifierTextField field, String text) {
		field.setText(text);
		field.focusLost(null);
		// A red background marks a refused entry, so true means the text was accepted.
		return !Color.red.equals(field.getBackground());
	}

	@Test
	public void parametersAreEditedAndBadNumbersRefused() {
		Sin sin = new Sin();
		MonteCarlo method = new MonteCarlo();
		PropertySheet sheet = new PropertySheet();
		sin.customize(sheet);
		method.customize(sheet);
		sheet.complete();
		Container rows = (Container) sheet.getViewport().getView();
		// label, editor, label, editor ...
		NotifierTextField multiplier = (NotifierTextField) rows.getComponent(1);
		JComboBox<?> function = (JComboBox<?>) rows.getComponent(3);
		NotifierTextField iterations = (NotifierTextField) rows.getComponent(5);
		assertEquals("1.0", multiplier.getText());

		assertFalse(type(multiplier, "abc"));
		assertFalse(type(multiplier, "5000"));
		// After two refusals the multiplier still holds its initial 1.0.
		assertEquals(1.0, sin.multiplier, 0);
		assertTrue(type(multiplier, "2.5"));
		assertEquals(2.5, sin.multiplier, 0);

		assertFalse(type(iterations, "1.5"));
		assertFalse(type(iterations, "0"));
		assertTrue(type(iterations, "300"));
		assertEquals(300, method.maxIterations);

		assertEquals(1, function.getSelectedIndex());
		function.setSelectedIndex(0);
		assertEquals(0, sin.function);
		// With multiplier 2.5 and function 0, the point (1, 2) gives 2.5*sin(1^2+2^2) =
		// 2.5*sin(5).
		assertEquals(2.5 * Math.sin(5), sin.f(new lt.allerex.gmj.Point(new double[] { 1, 2 })), 1e-12);
	}
}
