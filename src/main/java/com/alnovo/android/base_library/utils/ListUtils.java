/*
 * Treats a null list and a list with no elements the same way.
 */
package com.alnovo.android.base_library.utils;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }
}
