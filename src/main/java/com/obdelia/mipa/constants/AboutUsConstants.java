/*
 * Holds four parallel arrays that describe the About Us rows: the icon drawable, title string,
 * info string and link of each row. AboutUsFragment walks them with one index and takes the count
 * from infos, so every array must keep the same length and order. Entry i of each array describes
 * the same row.
 */
package com.obdelia.mipa.constants;

import obdelia.com.mipa.R;

public interface AboutUsConstants {

    public static final int[] icons = { 
                                        R.drawable.icon_email, 
                                        R.drawable.icon_website, 
                                        R.drawable.icon_facebook,
                                        R.drawable.icon_twitter, 
                                        R.drawable.icon_gplus 
                                    };
    
    public static final int[] titles = { 
                                        R.string.title_contact_us, 
                                        R.string.title_website, 
                                        R.string.title_facebook,
                                        R.string.title_twitter,
                                        R.string.title_google_plus
                                        };
    
    public static final int[] infos = { 
                                        R.string.info_contact_us, 
                                        R.string.info_website, 
                                        R.string.info_facebook,
                                        R.string.info_twitter,
                                        R.string.info_google_plus
                                        };
    
    /**
     * Copied as-is into each item's url. The fragment compares it against the exact text "Email",
     * so changing that spelling or case turns the row into a web link.
     */
    public static final String[] urls = { 
                                        "Email", 
                                        "URL_YOUR_WEBSITE", 
                                        "URL_YOUR_FACE_BOOK",
                                        "URL_YOUR_TWITTER",
                                        "URL_YOUR_GOOGLE_PLUS"
                                        };
}
