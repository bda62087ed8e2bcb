/*
 * Immutable complex number: both parts are final, and add, subtract and multiply return new
 * instances, so operands are never changed and can be shared, as FastFourierTransform does.
 */
package unnamed;

public class ComplexNumber {
        private final double real;
        private final double imaginary;

        public ComplexNumber(double real, double imaginary) {
            this.real = real;
            this.imaginary = imaginary;
        }

        public double getReal() {
            return this.real;
        }

        public ComplexNumber add(ComplexNumber c) {
            double real = this.real + c.real;
            double imaginary = this.imaginary + c.imaginary;
            return new ComplexNumber(real, imaginary);
        }

        public double getImaginary() {
            return this.imaginary;
        }

        public ComplexNumber subtract(ComplexNumber c) {
            double real = this.real - c.real;
            double imaginary = this.imaginary - c.imaginary;
            return new ComplexNumber(real, imaginary);
        }

        /**
         * (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example, (1+2i)(3+4i) gives 3−8 = −5 real and 4+6
         * = 10 imaginary.
         */
        public ComplexNumber multiply(ComplexNumber c) {
            double real = this.real * c.real - this.imaginary * c.imaginary;
            double imaginary = this.real * c.imaginary + this.imaginary * c.real;
            return new ComplexNumber(real, imaginary);
        }

        /**
         * Drops a zero part and prints a negative imaginary part after a minus sign: (1, −2) gives
         * "1.0 - 2.0i", (0, 3) gives "3.0i", and (0, 0) gives "0.0".
         */
        @Override
        public String toString() {
            if (imaginary == 0) return real + "";
            if (real == 0) return imaginary + "i";
            if (imaginary < 0) return real + " - " + (-imaginary) + "i";
            return real + " + " + imaginary + "i";
        }
    }
