/*
 * Computes an in-place radix-2 fast Fourier transform of a complex sequence held as separate real
 * and imaginary arrays, which must share one power-of-two length. It first reorders the entries
 * into bit-reversed index order, then combines them in butterfly stages of doubling span. dir
 * multiplies every twiddle angle, so its sign picks the transform direction, and no 1/n scaling is
 * applied.
 */
package lt.selmera.math;

public class Fourier {

    public static void fft(double[] re, double[] im, double dir) {
        int n = re.length;
        // b tracks the bit-reversed value of a, and swapping only when b > a exchanges each pair
        // once; for n = 8, 1 swaps with 4 and 3 with 6.
        for (int a = 0, b = 0; a < n; a++) {
            if (b > a) {
                double tmpm = re[a];
                re[a] = re[b];
                re[b] = tmpm;
                tmpm = im[a];
                im[a] = im[b];
                im[b] = tmpm;
            }
            int c = n / 2;
            while (c >= 1 && b + 1 > c) {
                b -= c;
                c /= 2;
            }
            b += c;

        }
        for (int l = 1; l < n; l *= 2) {
            double th = (dir * Math.PI) / l;
            double tw = StrictMath.sin(0.5 * th);
            double wr = -2 * tw * tw;
            double wi = StrictMath.sin(th);
            double ur = 1;
            double ui = 0;
            for (int a = 0; a < l; a++) {
                for (int c = a; c < n; c += 2 * l) {
                    int f = c + l;
                    double xr = ur * re[f] - ui * im[f];
                    double xi = ur * im[f] + ui * re[f];
                    re[f] = re[c] - xr;
                    im[f] = im[c] - xi;
                    re[c] += xr;
                    im[c] += xi;
                }
                double ws = ur;
                // Rotates u by the stage angle using wr = cos(th) - 1 and wi = sin(th); ws keeps
                // the old ur for the ui update.
                ur = ur * wr - ui * wi + ur;
                ui = ui * wr + ws * wi + ui;
            }
        }
    }

}
