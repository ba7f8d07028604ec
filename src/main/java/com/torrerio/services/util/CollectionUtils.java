/*
 * Converts between string arrays and sets, and adds to or subtracts from collections without
 * changing the input sets.
 */
package com.torrerio.services.util;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 工具类，用来转换集合类型。
 * 
 * 
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static String[] toArray(Collection<? extends String> collection) {
        // Null and empty input both return the shared empty-array constant instead of allocating a
        // new array.
        if (collection != null && !collection.isEmpty()) {
            return collection.toArray(new String[collection.size()]);
        }
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public static Set<String> toSet(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    public static Set<String> toUnmodifiableSet(String... values) {
        return Collections.unmodifiableSet(toSet(values));
    }

    /**
     * Returns the collection it was given so calls can be chained; with no values the collection
     * is left untouched.
     */
    public static <T, C extends Collection<T>> C addAll(C collection, T... values) {
        if (values.length != 0) {
            collection.addAll(Arrays.asList(values));
        }
        return collection;
    }

    public static <T> Set<T> subtract(Set<T> set1, Set<T> set2) {
        // Works on a copy, so neither argument changes; for example, {a, b, c} minus {b, d} gives
        // {a, c}.
        Set<T> difference = Sets.newHashSet(set1);
        difference.removeAll(set2);
        return difference;
    }

}
