/*
 * Builds an insertion-ordered map from key-value pairs, keeping the first position of a repeated
 * key.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.KeyValue;

public final class MapFactory {
    private MapFactory() {
    }

    /** A map of the pairs in their order; a later pair replaces an earlier one of the same key. */
    public static Map fromPairs(KeyValue... pairs) {
        // Sized to the pair count, so a call with no pairs gives an empty map.
        Map map = new LinkedHashMap(pairs.length);
        for (KeyValue pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
