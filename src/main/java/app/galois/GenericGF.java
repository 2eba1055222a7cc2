package app.galois;

/**
 * Galois field GF(size) for GaloisPoly coefficients, built from a primitive polynomial with
 * exponent and logarithm tables so that multiplication is two lookups and an addition.
 */
public final class GenericGF {

    // x^8 + x^4 + x^3 + x^2 + 1, the field QR codes use.
    public static final GenericGF DEFAULT = new GenericGF(0x011D, 256);

    private final int[] expTable;
    public final int[] logTable;
    public final GaloisPoly zero;
    private final int size;

    public GenericGF(int primitive, int size) {
        this.size = size;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x *= 2;
            // Doubling past the field is reduced with the primitive, e.g. 128 * 2 = 256, 256 ^
            // 0x11D = 0x1D (29).
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Stops before size - 1, where the powers wrap back to 1, so log(1) stays 0.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GaloisPoly(this, new int[]{0});
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Exponents wrap modulo size - 1, the order of the nonzero elements.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }
}
