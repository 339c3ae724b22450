/*
 * Stores distinct non-null objects in a power-of-two array with open addressing and linear
 * probing. add and remove hash through spread, mask the result to a home slot, and step forward,
 * wrapping via mask, until they meet the value or an empty slot. add doubles the array through
 * resize once size reaches threshold. removeAt shifts later entries back so that no probe chain
 * breaks.
 */
package app.collect;

import io.reactivex.internal.util.Pow2;

// Open-addressing hash set with linear probing
public final class ObjectHashSet {
    private static final int INT_PRIME = 0x9e3779b9;

    public final float loadFactor;
    
    public int threshold;

    public int size;

    public int mask;

    public Object[] table;

    public ObjectHashSet() {
        this(16, .75f);
    }

    public int getSize() {
        return size;
    }

    public static int spread(int x) {
        int h = x * INT_PRIME;
        // After the multiply, folds the high 16 bits into the low ones, so a small mask still sees
        // the whole hash.
        return h ^ (h >>> 16);
    }

    public boolean add(Object value) {
        Object[] tab = table;
        int m = mask;

        // value.hashCode() is called directly, so a null value throws NullPointerException.
        int index = spread(value.hashCode()) & m;

        Object current = tab[index];

        if (current != null) {
            if (current.equals(value)) {
                return false;
            }

            // The loop stops only at a match or an empty slot, so at least one slot must stay
            // empty; a load factor below 1 keeps size under the capacity.
            do {
                index = (index + 1) & m;
                current = tab[index];

                if (current == null) {
                    break;
                }
                if (current.equals(value)) {
                    return false;
                }
            } while (true);
        }

        tab[index] = value;
        size++;

        // With the defaults, threshold is (int)(16 * 0.75) = 12, so the 12th add doubles the table
        // to 32 slots and raises threshold to 24.
        if (size >= threshold) {
            resize();
        }

        return true;
    }

    public void resize() {
        Object[] oldTab = this.table;
        int oldSize = oldTab.length;
        int newSize = oldSize << 1;
        int newMask = newSize - 1;

        Object[] newTab = new Object[newSize];

        int s = size;
        // Runs once per entry, moving oldSize down to the next filled slot; this relies on size
        // equalling the number of filled slots.
        while (s-- > 0) {
            do {
                oldSize--;
            } while (oldTab[oldSize] == null);

            int k = spread(oldTab[oldSize].hashCode());
            int index = k & newMask;

            if (null != newTab[index]) {
                do {
                    index = (index + 1) & newMask;
                } while (null != newTab[index]);
            }

            newTab[index] = oldTab[oldSize];
        }

        mask = newMask;
        threshold = (int)(newSize * loadFactor);
        this.table = newTab;
    }

    public boolean remove(Object value) {
        Object[] tab = table;
        int m = mask;
        int index = spread(value.hashCode()) & m;
        Object current = tab[index];

        if (current == null) {
            return false;
        }

        if (current.equals(value)) {
            return removeAt(index, tab, m);
        }

        do {
            index = (index + 1) & m;
            current = tab[index];

            if (current == null) {
                return false;
            }
            if (current.equals(value)) {
                return removeAt(index, tab, m);
            }
        } while (true);
    }

    // Removes the slot and shifts following entries of the probe chain back
    public boolean removeAt(int remove, Object[] tab, int m) {
        size--;
        int last = remove;
        int current = remove;

        while (true) {
            current = ((current + 1) & m);
            Object next = tab[current];

            if (next == null) {
                break;
            }

            int index = spread(next.hashCode()) & m;

            // The entry at current may fill the hole at last only if its home index lies outside
            // the cyclic range (last, current]. For example, with last 3 and current 5, an entry
            // whose home is 2 moves and one whose home is 4 stays. The else branch is the same
            // test after current wraps past zero.
            if (last <= current) {
                if (last >= index || index > current) {
                    tab[last] = next;
                    last = current;
                }
            } else {
                if (last >= index && index > current) {
                    tab[last] = next;
                    last = current;
                }
            }
        }

        tab[last] = null;
        return true;
    }

    public ObjectHashSet(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;

        int capacity = Pow2.roundToPowerOfTwo(initialCapacity);

        this.mask = capacity - 1;
        this.threshold = (int)(capacity * loadFactor);
        this.table = new Object[capacity];
    }

    public Object[] getTable() {
        return table;
    }
}
