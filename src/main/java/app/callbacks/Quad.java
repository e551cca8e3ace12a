/*
 * Immutable holder of four values with value equality: two quads are equal when all four positions
 * are equal by areEqual, which treats two nulls as equal. The hash mixes the four element hashes
 * with multiplier 31, counting nulls as 0, and toString prints "(a, b, c, d)".
 */
package app.callbacks;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class Quad<A, B, C, D> implements Serializable {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;


    /**
     * Parameters are typed Object and ArrayList; each is cast to its type parameter, which is
     * erased at run time.
     */
    public Quad(Object first, ArrayList second, ArrayList third, ArrayList fourth) {
        this.first = (A) first;
        this.second = (B) second;
        this.third = (C) third;
        this.fourth = (D) fourth;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Quad)) {
            return false;
        }

        Quad<?,?,?,?> e = (Quad<?,?,?,?>) o;

        return Intrinsics.areEqual(this.first, e.first) && Intrinsics.areEqual(second, e.second) && Intrinsics.areEqual(third, e.third) && Intrinsics.areEqual(fourth, e.fourth);
    }

    @Override
    public final int hashCode() {
        int result = first == null ? 0 : first.hashCode();
        result = 31 * result + (second == null ? 0 : second.hashCode());
        result = 31 * result + (third == null ? 0 : third.hashCode());
        result = 31 * result + (fourth == null ? 0 : fourth.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return '(' + String.valueOf(this.first) + ", " + this.second + ", " + this.third + ", " + this.fourth + ')';
    }
}
