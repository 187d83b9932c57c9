// Stand-in for the outside song-title library (com.a.b): one entry of a station's status.
package com.a.b;

public class SongInfo {
    private final String title;

    public SongInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
