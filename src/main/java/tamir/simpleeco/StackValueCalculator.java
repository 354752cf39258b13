/*
 * Both methods clamp their inputs to 0 before an overflow check. For example,
 * addNonNegative(Long.MAX_VALUE, 5) gives Long.MAX_VALUE, and multiplyNonNegative(10, -3) gives 0.
 */
package tamir.simpleeco;

/** Money arithmetic where negatives count as 0 and results stop at Long.MAX_VALUE. */
public final class StackValueCalculator {
    private StackValueCalculator() {
    }

    public static long addNonNegative(long a, long b) {
        long left = Math.max(0L, a);
        long right = Math.max(0L, b);
        return right > Long.MAX_VALUE - left ? Long.MAX_VALUE : left + right;
    }

    public static long multiplyNonNegative(long value, int count) {
        long left = Math.max(0L, value);
        long right = Math.max(0, count);
        // A count of 0 skips the division and gives 0.
        return right > 0 && left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
    }
}
