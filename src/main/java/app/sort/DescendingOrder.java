/*
 * Compares objects in reverse natural order. reversed() returns the shared AscendingOrder
 * instance, so reversing twice gives back DESCENDING.
 */
package app.sort;

import java.util.Comparator;

public final class DescendingOrder implements Comparator {
    public static final DescendingOrder DESCENDING = new DescendingOrder();

    @Override
    public final Comparator reversed() {
        return AscendingOrder.ASCENDING;
    }
    public int compareDescending(Comparable a, Comparable b) {
        // Swapping the arguments reverses the order. compare(1, 2) calls 2.compareTo(1) and gets a
        // positive value, which places 2 before 1.
        return b.compareTo(a);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareDescending((Comparable) a, (Comparable) b);
    }
}
