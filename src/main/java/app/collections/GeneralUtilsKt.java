/*
 * Stateless static helpers for wrapping failures, argument and index checks, small read-only lists
 * and maps, hash-table sizing, and checks on integer state codes. Index and range failures build
 * their text with Strings.formatMessage and throw IndexOutOfBoundsException. The two state-set
 * tests split the codes they accept into disjoint groups.
 */
package app.collections;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeneralUtilsKt {
    /**
     * A null exception is reported through ExecutorProvider.throwParameterIsNull with the
     * parameter name.
     */
    public static final Object createFailure(Throwable exception) {
        if (exception != null) {
            return new v3.Outcome.FailureWrapper(exception);
        }
        ExecutorProvider.throwParameterIsNull("exception");
        throw null;
    }

    public static void require(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static final <T> List<T> listOfOne(T element) {
        List<T> singletonList = Collections.singletonList(element);
        ExecutorProvider.checkNotNull(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    public static final <T> List<T> listOfAll(T... elements) {
        // An empty array gives the shared w3.EmptyList.INSTANCE; a null array fails on the length
        // read.
        return elements.length > 0 ? w3.ArrayUtils.asList(elements) : w3.EmptyList.INSTANCE;
    }

    public static final <K, V> Map<K, V> toSingletonMap(Map<? extends K, ? extends V> map) {
        // Only the first entry in iteration order is kept, and an empty map makes next() throw
        // NoSuchElementException.
        Map.Entry<? extends K, ? extends V> entry = (Map.Entry) map.entrySet().iterator().next();
        Map singletonMap = Collections.singletonMap(entry.getKey(), entry.getValue());
        ExecutorProvider.checkNotNull(singletonMap, "java.util.Collections.singletonMap(key, value)");
        return singletonMap;
    }

    // The message always names the value "index"; the description argument is not used.
    public static int checkElementIndex(int index, int size, String desc) {
        // For example, index 3 with size 3 gets the "less than size" message. Index -1 gets the
        // "negative" message without size being checked.
        if (index >= 0 && index < size) {
            return index;
        }
        String message;
        if (index >= 0) {
            if (size < 0) {
                throw new IllegalArgumentException("negative size: " + size);
            }
            message = Strings.formatMessage("%s (%s) must be less than size (%s)", "index", Integer.valueOf(index), Integer.valueOf(size));
        } else {
            message = Strings.formatMessage("%s (%s) must not be negative", "index", Integer.valueOf(index));
        }
        throw new IndexOutOfBoundsException(message);
    }

    public static void checkRangeBounds(int start, int end, int size) {
        // Accepts 0 <= start <= end <= size. For example, start 2, end 5 and size 4 pass the start
        // test and fail as an end index.
        if (start < 0 || end < start || end > size) {
            if (start < 0 || start > size) {
                throw new IndexOutOfBoundsException(outOfBoundsMessage(start, size, "start index"));
            } else if (end < 0 || end > size) {
                throw new IndexOutOfBoundsException(outOfBoundsMessage(end, size, "end index"));
            } else {
                // Reached only when both indices lie in range but end is before start, for example
                // start 3 and end 1.
                throw new IndexOutOfBoundsException(Strings.formatMessage("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start)));
            }
        }
    }

    public static String outOfBoundsMessage(int index, int size, String desc) {
        if (index < 0) {
            return Strings.formatMessage("%s (%s) must not be negative", desc, Integer.valueOf(index));
        } else if (size >= 0) {
            return Strings.formatMessage("%s (%s) must not be greater than size (%s)", desc, Integer.valueOf(index), Integer.valueOf(size));
        } else {
            throw new IllegalArgumentException("negative size: " + size);
        }
    }

    /**
     * Gives enough room for expectedSize entries at a 0.75 load factor. For example, 12 gives
     * (int)(12 / 0.75 + 1) = 17. Sizes 0 to 2 just add one, sizes of 2^30 or more give
     * Integer.MAX_VALUE, and a negative size is returned unchanged.
     */
    public static final int hashCapacity(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < 1073741824) {
            return (int) ((((float) expectedSize) / 0.75f) + 1.0f);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Returns true when a move is disallowed. From 5 or 4 the only allowed target is the same
     * code. From 6 the allowed targets are 6 and 5. From 3 the targets 2, 7, 1 and 8 are blocked,
     * and from 2 the targets 1 and 8 are blocked. For example, 3 to 4 is allowed.
     */
    public static boolean isTransitionBlocked(int from, int to) {
        if (from == 5 && to != 5) {
            return true;
        }
        if (from == 5) {
            from = 5;
        }
        if (from == 6 && to != 6 && to != 5) {
            return true;
        }
        if (from == 6) {
            from = 6;
        }
        if (from == 4 && to != 4) {
            return true;
        }
        if (from == 3 && (to == 2 || to == 7 || to == 1 || to == 8)) {
            return true;
        }
        if (from != 2 || (to != 1 && to != 8)) {
            return false;
        }
        return true;
    }

    public static boolean isTerminalState(int state) {
        return state == 2 || state == 7 || state == 3;
    }

    /**
     * These three codes are the ones isTransitionBlocked restricts most tightly.
     */
    public static boolean isFinalState(int state) {
        return state == 5 || state == 6 || state == 4;
    }
}
