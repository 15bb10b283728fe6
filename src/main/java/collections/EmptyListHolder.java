/*
 * Exposes one shared Kotlin empty list to Java callers.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class EmptyListHolder {
    /** One shared immutable empty list. */
    public static final List EMPTY = CollectionsKt.emptyList();

    private EmptyListHolder() {
    }
}
