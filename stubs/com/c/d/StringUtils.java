// Stand-in for the outside utility library com.c.d: only the members this app calls.
package com.c.d;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
