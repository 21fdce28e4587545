/*
 * Compares two LocationStrategy objects by passing their getPriority values to compareInts.
 * Elements of any other type throw ClassCastException.
 */
package app.icons;

import java.util.Comparator;

public final class StrategyComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return Integer.compare(((LocationStrategy) first).getPriority(), ((LocationStrategy) second).getPriority());
    }
}
