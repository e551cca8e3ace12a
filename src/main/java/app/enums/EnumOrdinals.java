package app.enums;

/** Ordinal of an unboxed enum value: the value is ordinal + 1 (card types: 1 unknown, 2 Visa, ... 5 Amex). */
public final class EnumOrdinals {
    public static int ordinal(int value) {
        return value - 1;
    }
}
