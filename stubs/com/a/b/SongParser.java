// Stand-in for the outside song-title library (com.a.b): reads the songs a station's server reports.
package com.a.b;

import java.net.URI;
import java.util.List;

public interface SongParser {

    List<SongInfo> parse(URI root) throws SongException;
}
