package com.draverio.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CollectionUtils: collection conversion
 *
 */
public class CollectionUtils {

    /**
     * One MapEntity per map entry, in the map's order, in a list the caller may change.
     */
    public static <T> List<MapEntity<T>> convertMapToList(Map<String, List<T>> map) {
        List<MapEntity<T>> result = new ArrayList<>();
        for (Map.Entry<String, List<T>> entry : map.entrySet()) {
            result.add(new MapEntity<>(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
