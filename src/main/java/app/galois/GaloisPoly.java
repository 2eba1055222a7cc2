/*
 * Represents a polynomial over a finite field. Coefficients are stored highest degree first, and
 * only the zero polynomial keeps a leading zero. Addition and subtraction are the same operation,
 * an XOR of aligned coefficients. scale, multiply and multiplyByMonomial build a new array with
 * the field's multiply and wrap it in a new instance, so the constructor trims any leading zeros.
 * Operations on two polynomials need equal fields and throw IllegalArgumentException otherwise.
 * evaluateAt uses Horner's rule, and toString prints each non-zero coefficient as a power of a via
 * the field's logTable.
 */
package app.galois;

public final class GaloisPoly {

    public final GenericGF field;
    /**
     * Index 0 holds the highest-degree coefficient and the last index holds the constant term.
     * When the array needs no trimming it is stored as passed, so later writes to it by the caller
     * show through.
     */
    public final int[] coefficients;

    public GaloisPoly(GenericGF field, int[] coefficients) {
        // An empty array describes no polynomial, so it is refused rather than treated as zero.
        if (coefficients.length == 0) throw new IllegalArgumentException();
        this.field = field;
        int coefficientsLength = coefficients.length;
        // Example: {0, 0, 5, 1} finds firstNonZero = 2 and keeps {5, 1}, which is 5x + 1. {0, 0}
        // has no non-zero term and collapses to {0}. A single-element array is kept as is, even
        // {0}.
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // Leading term must be non-zero for anything except the constant polynomial "0"
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
            }
        } else {
            this.coefficients = coefficients;
        }
    }

    public final GaloisPoly addOrSubtract(GaloisPoly other) {
        GenericGF field = other.field;
        if (!this.field.equals(field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // Adding zero returns the other operand itself, not a copy.
        if (isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        // The swap guarantees largerCoefficients has at least as many terms, so lengthDiff below
        // is never negative.
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        int[] sumDiff = new int[largerCoefficients.length];
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        // Copy high order terms only found in higher-degree polynomial's coefficients
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        // This lines up the constant terms: smaller[i - lengthDiff] pairs with larger[i]. Example:
        // {1, 2, 3} plus {4, 5} gives lengthDiff 1 and {1, 4^2, 5^3} = {1, 6, 6}. If the top terms
        // cancel, as in {3, 1} plus {3, 2} = {0, 3}, the constructor trims the result to {3}.
        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
        }
        return new GaloisPoly(this.field, sumDiff);
    }

    /**
     * @return evaluation of this polynomial at point a
     */
    public final int evaluateAt(int a) {
        // At a = 0 only the constant term survives. At a = 1 every power is 1, so the value is the
        // XOR of all coefficients; for example, {3, 5} gives 6. Other points fall through to
        // Horner's rule below.
        int result = 0;
        if (a == 0) {
            // Just return the x^0 coefficient
            return coefficient(0);
        }
        if (a == 1) {
            // Just the sum of the coefficients
            for (int coefficient : coefficients) {
                result ^= coefficient;
            }
            return result;
        }
        result = coefficients[0];
        int size = coefficients.length;
        // Horner step: result = result·a + next coefficient, with "+" as XOR. For {c2, c1, c0},
        // two passes yield (c2·a + c1)·a + c0.
        for (int i = 1; i < size; i++) {
            result = field.multiply(a, result) ^ coefficients[i];
        }
        return result;
    }

    public final int coefficient(int degree) {
        // Degree counts back from the end of the array, so coefficient(0) is the last element. A
        // degree above getDegree() gives a negative index and throws
        // ArrayIndexOutOfBoundsException.
        return coefficients[coefficients.length - 1 - degree];
    }

    public final int getDegree() {
        // The zero polynomial {0} also reports degree 0.
        return coefficients.length - 1;
    }

    public final boolean isZero() {
        // Checking only the first entry is enough, because the constructor leaves a leading zero
        // only in the single-element array {0}.
        return coefficients[0] == 0;
    }

    public final GaloisPoly scale(int scalar) {
        GenericGF field = this.field;
        // Scaling by 0 returns the field's shared zero polynomial, and scaling by 1 returns this
        // same instance. Any other scalar produces a new array.
        if (scalar == 0) {
            return field.zero;
        }
        if (scalar == 1) {
            return this;
        }
        int size = coefficients.length;
        int[] product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new GaloisPoly(field, product);
    }

    public final GaloisPoly multiply(GaloisPoly other) {
        GenericGF field = other.field;
        if (!this.field.equals(field)) {
            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
        }
        // If either factor is zero, the field's zero polynomial is returned without multiplying.
        if (isZero() || other.isZero()) {
            return this.field.zero;
        }
        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // A degree m by degree n product has degree m + n, which needs aLength + bLength - 1
        // entries; lengths 3 and 2 give 4.
        int[] product = new int[aLength + bLength - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                // Term i of this and term j of other both land at index i + j because indices
                // count down from the highest degree. Partial products at the same index
                // accumulate with XOR.
                product[i + j] ^= this.field.multiply(aCoeff, bCoefficients[j]);
            }
        }
        return new GaloisPoly(this.field, product);
    }

    public final GaloisPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        GenericGF field = this.field;
        if (coefficient == 0) {
            return field.zero;
        }
        int size = coefficients.length;
        // The extra slots at the end stay 0, which shifts every term up by degree. Example: {2, 7}
        // with coefficient c at degree 2 gives {2·c, 7·c, 0, 0}. A coefficient of 1 still copies
        // rather than returning this.
        int[] product = new int[size + degree];
        for (int i = 0; i < size; i++) {
            product[i] = field.multiply(coefficients[i], coefficient);
        }
        return new GaloisPoly(field, product);
    }

    @Override
    public final String toString() {
        if (isZero()) {
            return "0";
        }
        // The initial capacity is only a sizing hint of eight characters per degree.
        StringBuilder result = new StringBuilder(getDegree() * 8);
        // Terms print from the highest degree down and zero coefficients are skipped. The first
        // printed term gets no " + " because the builder is still empty.
        for (int degree = getDegree(); degree >= 0; degree--) {
            int coefficient = coefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    if (degree == getDegree()) {
                        result.append("-");
                    } else {
                        result.append(" - ");
                    }
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                // A coefficient of 1 is left out before an x term but is printed for the constant
                // term.
                if (degree == 0 || coefficient != 1) {
                    GenericGF field = this.field;
                    if (coefficient == 0) {
                        throw new IllegalArgumentException();
                    }
                    // The coefficient is shown as a power of a: logTable gives its exponent, and
                    // exponent 0 prints as "1" and exponent 1 as "a".
                    int exponent = field.logTable[coefficient];
                    if (exponent == 0) {
                        result.append('1');
                    } else if (exponent == 1) {
                        result.append('a');
                    } else {
                        result.append("a^");
                        result.append(exponent);
                    }
                }
                // The x part follows, omitted for the constant term, written as "x" at degree 1
                // and "x^n" above that.
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }
}
