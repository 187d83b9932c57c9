// Stand-in for an ad of the outside ads service (com.google.android.gms.ads): it loads and shows nothing.
package com.google.android.gms.ads;

public class f {

    /** Whether an ad is loaded: never. */
    public boolean a() {
        return false;
    }

    /** Shows the ad: there is none. */
    public void b() {
    }
}
