/*
 * Lets Java callers copy any Iterable into a list with the Kotlin helper.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListConversions {
    private ListConversions() {
    }

    /** A new list holding the elements in iteration order. */
    public static List toList(Iterable iterable) {
        return CollectionsKt.toList(iterable);
    }
}
