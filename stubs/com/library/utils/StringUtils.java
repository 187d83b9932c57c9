// Stand-in for the outside utility library com.library.utils: only the members this app calls.
package com.library.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return com.common.utils.StringUtils.isEmpty(text);
    }
}
