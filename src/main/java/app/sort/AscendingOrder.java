/*
 * Compares objects by their natural order. reversed() returns the shared DescendingOrder instance
 * rather than wrapping this one, so reversing twice gives back ASCENDING.
 */
package app.sort;

import java.util.Comparator;

public final class AscendingOrder implements Comparator {
    public static final AscendingOrder ASCENDING = new AscendingOrder();

    @Override
    public final Comparator reversed() {
        return DescendingOrder.DESCENDING;
    }
    public int compareAscending(Comparable a, Comparable b) {
        return a.compareTo(b);
    }

    @Override
    public int compare(Object a, Object b) {
        // Both arguments must be Comparable, or the cast throws ClassCastException. A null first
        // argument throws NullPointerException.
        return compareAscending((Comparable) a, (Comparable) b);
    }
}
