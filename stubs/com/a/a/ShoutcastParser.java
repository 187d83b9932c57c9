// Stand-in for the outside song-title library (com.a.a): the song of a SHOUTcast server, from its 7.html.
package com.a.a;

import com.a.b.SongException;
import com.a.b.SongInfo;
import com.a.b.SongParser;

import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShoutcastParser implements SongParser {
    /** Six numbers (listeners, status, peak, maximum, unique listeners, bit rate), then the song. */
    private static final Pattern FIELDS = Pattern.compile("(?:\\d+,){6}(.*)", Pattern.DOTALL);

    @Override
    public List<SongInfo> parse(URI root) throws SongException {
        String body = StatusPage.fetch(root, "7.html").replaceAll("(?is).*<body>|</body>.*|<[^>]*>", "").trim();
        Matcher fields = FIELDS.matcher(body);
        if (!fields.matches()) {
            throw new SongException("Not a SHOUTcast status: " + body, null);
        }
        return Collections.singletonList(new SongInfo(fields.group(1)));
    }
}
