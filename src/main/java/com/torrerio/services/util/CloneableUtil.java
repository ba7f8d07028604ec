/*
 * Null-safe clone: null stays null, otherwise the object's own clone() result is returned.
 */
package com.torrerio.services.util;

public final class CloneableUtil {

    public static <T> T clone(Cloneable<T> input) {
        return (input == null) ? null : input.clone();
    }
}
