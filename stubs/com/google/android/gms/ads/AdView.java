// Stand-in for the banner of the outside ads service (com.google.android.gms.ads): it shows nothing.
package com.google.android.gms.ads;

public class AdView {

    /** Destroys the banner: there is nothing to release. */
    public void c() {
    }
}
