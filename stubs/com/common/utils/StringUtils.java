// Stand-in for the outside utility library com.common.utils: only the members this app calls.
package com.common.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
