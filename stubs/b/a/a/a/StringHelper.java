// Stand-in for the outside string helpers of b.a.a.a: only the members this app calls.
package b.a.a.a;

public class StringHelper {

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }
}
