/*
 * Tells whether a value has no content, treating null as empty.
 */
package com.fenvitix.foundation;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {
    /** Null, or a string, collection or map without content. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        // Any other type, such as a number or an array, counts as non-empty, so isEmpty(0) is
        // false.
        return obj instanceof Map && ((Map<?, ?>) obj).isEmpty();
    }

    public static boolean isNonEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
