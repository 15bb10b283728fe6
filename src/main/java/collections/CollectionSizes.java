/*
 * Gives Java callers the Kotlin helper that estimates a starting capacity from an Iterable.
 */
package collections;

import kotlin.collections.CollectionsKt;

public final class CollectionSizes {
    private CollectionSizes() {
    }

    /** The size of a Collection, else 10, as a starting capacity. */
    public static int sizeOrDefault(Iterable iterable) {
        return CollectionsKt.collectionSizeOrDefault(iterable, 10);
    }
}
