package unnamed;

/**
 * Base of the map layers, with the fixed-point helpers the game's positions, speeds and
 * projections use: 20.12, so fixedOne is 4096.
 */
public abstract class BaseLayer {
    public static final int fixedShift = 12;
    public static final int fixedOne = 1 << fixedShift;

    public static int toFixed(int units) {
        return units << fixedShift;
    }

    public static int fromFixed(int f) {
        return f >> fixedShift;
    }

    public static int mul(long a, long b) {
        // The product is taken in long before the shift: mul(8192, 12288) is 24576, that is 2 x 3
        // = 6.
        return (int) ((a * b) >> fixedShift);
    }

    public static long mulLong(int a, int b) {
        return ((long) a * b) >> fixedShift;
    }

    public static long div(long a, long b) {
        // Shifting before dividing keeps the fraction; b of 0 throws ArithmeticException.
        return (a << fixedShift) / b;
    }

    /** Fixed-point square root: the integer root of f scaled up by one fraction. */
    public static long sqrt(long f) {
        // Scaling by one more fraction makes the root come out in fixed point: f 16384 (4.0) gives
        // 8192 (2.0).
        long n = f << fixedShift;
        if (n <= 0) {
            return 0;
        }
        long r = n, last;
        do {
            last = r;
            r = (r + n / r) >> 1;
        } while (r < last);
        return last;
    }

    /** Parses a decimal such as "0.070" or "-1.5" into fixed point. */
    public static int parseFixed(String s) {
        boolean negative = s.startsWith("-");
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        String frac = dot < 0 ? "" : s.substring(dot + 1);
        if (negative) {
            // The sign is taken off the whole part only; the fraction is added before negation, so
            // "-1.5" gives -6144.
            whole = whole.substring(1);
        }
        int value = toFixed(whole.length() > 0 ? Integer.parseInt(whole) : 0);
        long scale = 1;
        for (int i = 0; i < frac.length(); i++) {
            scale *= 10;
        }
        if (frac.length() > 0) {
            // "0.070" adds 70 x 4096 / 1000 = 286.
            value += (int) ((Long.parseLong(frac) << fixedShift) / scale);
        }
        return negative ? -value : value;
    }
}
