/*
 * Treats null and whitespace-only strings as empty, so "  " gives true.
 */
package com.fenvitix.tools.permission;

public class StringUtils {
    public static boolean checkIsEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }
}
