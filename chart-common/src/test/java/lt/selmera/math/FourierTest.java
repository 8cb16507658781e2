/*
 * Tests that Fourier.fft, working on re and im in place, splits a real cosine into exactly two
 * spectral lines.
 */
package lt.selmera.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FourierTest {

	@Test
	public void aCosineShowsAsTwoSpectralLines() {
		int n = 16;
		double[] re = new double[n], im = new double[n];
		for (int i = 0; i < n; i++)
			re[i] = Math.cos(2 * Math.PI * 3 * i / n);
		Fourier.fft(re, im, -1);
		for (int k = 0; k < n; k++) {
			double magnitude = Math.hypot(re[k], im[k]);
			// With 3 cycles in 16 samples, bins 3 and 13 expect 8 and every other bin expects 0.
			assertEquals("bin " + k, k == 3 || k == n - 3 ? n / 2.0 : 0.0, magnitude, 1e-9);
		}
	}
}
