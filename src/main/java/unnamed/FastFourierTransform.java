/*
 * Recursive radix-2 Cooley–Tukey FFT: splits the input into even- and odd-indexed halves,
 * transforms each, and combines the two with twiddle factors.
 */
package unnamed;

public class FastFourierTransform {
        public static ComplexNumber[] fft(ComplexNumber[] x) {
            int n = x.length;

            // base case
            if (n == 1) {
                return new ComplexNumber[]{ x[0] };
            }

            // radix 2 Cooley-Tukey FFT
            if (n % 2 != 0) { throw new RuntimeException("N is not a power of 2"); }

            // compute FFT of even terms
            ComplexNumber[] half = new ComplexNumber[n/2];

            for (int k = 0; k < n/2; k++) {
                half[k] = x[2*k];
            }
            ComplexNumber[] q = fft(half);

            // compute FFT of odd terms
            for (int k = 0; k < n/2; k++) {
                half[k] = x[2*k + 1];
            }
            // Reusing half for the odd terms works because the even pass already returned its
            // result as the new array q.
            ComplexNumber[] r = fft(half);

            // combine
            ComplexNumber[] y = new ComplexNumber[n];
            for (int k = 0; k < n/2; k++) {
                // Twiddle angle −2πk/n; for n=4 and k=1 it is −π/2, giving wk ≈ 0 − 1i. y[k] and
                // y[k+n/2] differ only in the sign of wk·r[k].
                double kth = -2 * k * Math.PI / n;
                ComplexNumber wk = new ComplexNumber(Math.cos(kth), Math.sin(kth));
                y[k]       = q[k].add(wk.multiply(r[k]));
                y[k + n/2] = q[k].subtract(wk.multiply(r[k]));
            }
            return y;
        }
    }
