// Stand-in for the hit builders of the outside analytics service (com.google.android.gms.analytics).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    /** Builds a screen-view hit. */
    public static class c {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
