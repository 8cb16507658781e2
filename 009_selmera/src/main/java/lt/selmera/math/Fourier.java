package lt.selmera.math;

public class Fourier {

	/**
	 * performs a fast Fourier transform in place over the complex points (real[i],imag[i]) for size returned by real.length. real is the array
	 * of real parts, imag is the array of imaginary parts, and the size must be a power of two. <code>isign</code> flag tells that the
	 * <code>fft</code> method should calculate a Fourier transform or the inverse Fourier transform.
	 */
	public static void fft(double[] real, double[] imag, double isign) {
		int j = 0;
		int M, mmax, istep;
		double wr, wpr, wpi, wi, theta, scale, tempr, tempi;
		int size = real.length;
		// Bit-reversal reordering: j is i with its bits reversed, and swapping only when j > i
		// moves each pair once. For size 8, 1 swaps with 4 and 3 with 6.
		for (int i = 0; i < size; i++) {
			if (j > i) {
				tempr = real[i];
				real[i] = real[j];
				real[j] = tempr;
				tempr = imag[i];
				imag[i] = imag[j];
				imag[j] = tempr;
			}
			M = (int) (size / 2);
			while (M >= 1 && j + 1 > M) {
				j = (int) (j - M);
				M = (int) (M >> 1);
			}
			j = (int) (j + M);
		}

		mmax = 1;
		while (size > mmax) {
			istep = (int) (mmax << 1);
			/* Initialize for the trigonometric recurrence. */
			theta = isign * Math.PI / mmax;
			wr = 1.0;
			wi = 0.0;
			// wpr is cos(theta) - 1 and wpi is sin(theta), so each step multiplies w by
			// e^(i*theta).
			scale = Math.sin(0.5 * theta);
			wpr = -2.0 * scale * scale;
			wpi = Math.sin(theta);

			for (int m = 0; m < mmax; m++) {
				for (int i = m; i < size; i += istep) {
					/* Butterfly */
					j = (int) (i + mmax);
					tempr = wr * real[j] - wi * imag[j];
					tempi = wr * imag[j] + wi * real[j];
					real[j] = real[i] - tempr;
					imag[j] = imag[i] - tempi;
					real[i] += tempr;
					imag[i] += tempi;
				}
				/* Trigonometric Recurrence */
				tempr = wr;
				wr = wr * wpr - wi * wpi + wr;
				wi = wi * wpr + tempr * wpi + wi;
			}
			mmax = istep;
		}
	}
}
