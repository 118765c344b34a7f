package ad.waterfall;

/**
 * A run of wheel item indexes: count items from first on. The indexes may lie outside the data,
 * below 0 or past the end, as a cyclic wheel or an empty edge slot needs.
 */
public class ItemsRange {
    private final int first;
    private final int count;

    public ItemsRange(int first, int count) {
        this.first = first;
        this.count = count;
    }

    public int getFirst() {
        return first;
    }

    public int getCount() {
        return count;
    }

    public boolean contains(int index) {
        // The end is exclusive: first 3, count 2 contains 3 and 4, not 5; count 0 contains
        // nothing.
        return index >= first && index < first + count;
    }
}
