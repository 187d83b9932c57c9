// Stand-in for the AAC add-on of the native BASS audio library (com.un4seen.bass): no decoder; its
// network streams are BASS's.
package com.un4seen.bass;

public class BASS_AAC {

    public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags, Object proc, Object user) {
        return BASS.BASS_StreamCreateURL(url, offset, flags, proc, user);
    }
}
