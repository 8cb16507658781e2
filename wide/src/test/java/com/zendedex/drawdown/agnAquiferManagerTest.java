package com.zendedex.drawdown;

import static org.junit.Assert.*;

import com.zendedex.nodes.agnBore;
import com.zendedex.nodes.agnNodeBase;
import com.zendedex.nodes.agnPumpBore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;

public class agnAquiferManagerTest {
	// confined aquifer T = 500, S = 1e-4 over a 1000 x 1000 grid of 4 x 4 cells (nodes every 250)
	private agnAquiferManager _am;
	private agnPumpBore _well;
	private agnBore _obs;

	@Before
	public void setUp() {
		_am = new agnAquiferManager(new agnAquiferProperties(0, 500.0, 1e-4), 0L, 0L, 1000L, 1000L, 4, 4);
		_well = new agnPumpBore(505, 505, "Well1", 1000, 10, 0, 0.1);
		_obs = new agnBore(605, 505, "Obs1");
		assertTrue(_am.add(_well));
		assertTrue(_am.add(_obs));
	}

	@Test
	public void confinedDrawdownMatchesTheisByHand() {
		// r = 100, t = 5: u = S r^2 / (4 T t) = 1e-4, W(u) = 8.63323, s = Q / (4 pi T) W(u) = 1.37403
		// (drawdowns come out negative)
		assertEquals(1.37403, 1000 / (4 * Math.PI * 500) * w(1e-4), 1e-5);
		assertEquals(-1.37403, _am.calculateTime(5, _obs, 10), 1e-5);

		// recovery, 5 after pumping stopped at 10: s = Q / (4 pi T) (W(u(15)) - W(u'(5)))
		assertEquals(-1000 / (4 * Math.PI * 500) * (w(1e-4 / 3) - w(1e-4)), _am.calculateTime(15, _obs, 10), 1e-5);

		// a well that starts at t = 2 counts time from its start, and adds nothing before it
		_well.setDelay(2);
		assertEquals(0.0, _am.calculateTime(2, _obs, 10), 0.0);
		assertEquals(-1000 / (4 * Math.PI * 500) * w(1e-4 * 5 / 3), _am.calculateTime(5, _obs, 10), 1e-5);
	}

	@Test
	public void leakyDrawdownWithoutStorageReadsTheHantushTable() {
		// u = 0.002, r/B = 0.04: W(u, r/B) = 5.45, s = Q / (4 pi T) W(u, r/B) = 0.86740
		assertEquals(1000 / (4 * Math.PI * 500) * 5.45,
			agnUtils.calcDrawdown(agnUtils.K_LEAKY_CONFINED_NO_STORAGE, 1000, 500, 0.002, 0.04, 0.0, 10), 1e-9);
	}

	// the Theis well function for small u
	private static double w(double u) {
		return -0.5772157 - Math.log(u) + u - u * u / 4;
	}

	@Test
	public void addKeepsWellsOffGridNodesAndRefusesAnOccupiedLocation() {
		// a well on a grid node is moved off it, so that r is never 0 there
		agnPumpBore onNode = new agnPumpBore(250, 250, "Well2", 500, 5, 0, 0.1);
		assertTrue(_am.add(onNode));
		assertEquals(250.1, onNode.getX(), 1e-9);
		assertEquals(250.1, onNode.getY(), 1e-9);
		assertFalse(Double.isInfinite(_am.calculateTime(3, _am.getNodeArray()[6], 10)));

		// a second bore at an occupied location is refused; blank (NaN) rows are not locations
		assertFalse(_am.add(new agnBore(605, 505, "Obs2")));
		assertTrue(_am.add(new agnBore(Double.NaN, Double.NaN, "Obs <n>")));
		assertTrue(_am.add(new agnBore(Double.NaN, Double.NaN, "Obs <n>")));

		// removal finds the very node, not another one at the same place
		assertEquals(1, _am.indexOf(_obs));
		assertTrue(_am.remove(_obs));
		assertEquals(-1, _am.indexOf(_obs));
		assertEquals(4, _am.size());
	}

	@Test
	public void exportsNodesAsXyzLines() {
		String[] lines = _am.toFormattedXYZ(5).split("\n");
		// the observation bore first (with its name), then the 25 grid nodes; wells are left out
		assertEquals(1 + 25, lines.length);
		String[] f = lines[0].split(", ");
		assertEquals(4, f.length);
		assertEquals(605.0, Double.parseDouble(f[0]), 0.0);
		assertEquals(505.0, Double.parseDouble(f[1]), 0.0);
		assertEquals(-1.37403, Double.parseDouble(f[2]), 1e-4);
		assertEquals("Obs1", f[3]);
		agnNodeBase n = _am.getNodeArray()[7];
		assertEquals(n.getX() + ", " + n.getY() + ", " + _am.calculateTime(5, n, 100), lines[1 + 7]);

		assertEquals("Easting, Northing, Depth, Well Name, Label Angle, Symbol Number\n"
			+ "505.0, 505.0, 0.0, Well1, 0, 104\n"
			+ "605.0, 505.0, 0.0, Obs1, 0, 104\n", _am.toPost());
	}

	@Test
	public void modelFileReadsBackIntact() throws Exception {
		_am.setTMax(12);
		_am.setSCutoff(0.5);
		_am.setSigFigures(4);
		// the layout of a model file (agnUIFile): iterations, recovery limit, significant figures,
		// background, then the model
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(Integer.valueOf(10));
		out.writeObject(Double.valueOf(_am.getSCutoff()));
		out.writeObject(Integer.valueOf(_am.getSigFigures()));
		out.writeObject(Boolean.TRUE);
		out.writeObject(_am);
		out.close();

		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(Integer.valueOf(10), in.readObject());
		assertEquals(Double.valueOf(0.5), in.readObject());
		assertEquals(Integer.valueOf(4), in.readObject());
		assertEquals(Boolean.TRUE, in.readObject());
		agnAquiferManager am = (agnAquiferManager) in.readObject();

		assertEquals(4, am.getRows());
		assertEquals(1000L, am.getWidth());
		assertEquals(12.0, am.getTMax(), 0.0);
		assertEquals(0, am.getAP().getType());
		assertEquals(500.0, am.getAP().get(agnAquiferProperties.K_T), 0.0);
		assertEquals(_am.toString(), am.toString());
		agnPumpBore well = (agnPumpBore) am.getUserNode(0);
		assertEquals("[[Well1 [505.0, 505.0, 0.0]] 1000.0, 10.0, 0.0]", well.toString());
		assertEquals(0.1, well.getRadius(), 0.0);
		assertFalse(am.getUserNode(1) instanceof agnPumpBore);
		assertEquals(_am.calculateTime(5, _obs, 10), am.calculateTime(5, am.getUserNode(1), 10), 0.0);
	}
}
