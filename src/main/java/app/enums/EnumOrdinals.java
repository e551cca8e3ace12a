/*
 * Maps a one-based value to a zero-based ordinal by subtracting one, so 2 gives 1.
 */
package app.enums;

/** Card-type values are ordinal + 1 (1 unknown, 2 Visa, ... 5 Amex); this gives the ordinal. */
public final class EnumOrdinals {
    public static int ordinal(int value) {
        return value - 1;
    }
}
