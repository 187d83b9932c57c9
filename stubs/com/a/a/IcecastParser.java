// Stand-in for the outside song-title library (com.a.a): the titles of an Icecast server's sources,
// from its status-json.xsl.
package com.a.a;

import com.a.b.SongException;
import com.a.b.SongInfo;
import com.a.b.SongParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class IcecastParser implements SongParser {

    @Override
    public List<SongInfo> parse(URI root) throws SongException {
        String status = StatusPage.fetch(root, "status-json.xsl");
        try {
            Object source = new JSONObject(status).getJSONObject("icestats").opt("source");
            // One source is an object, several are an array.
            JSONArray sources = source instanceof JSONArray ? (JSONArray) source : new JSONArray();
            if (source instanceof JSONObject) {
                sources.put(source);
            }
            List<SongInfo> songs = new ArrayList<SongInfo>();
            for (int i = 0; i < sources.length(); i++) {
                songs.add(new SongInfo(sources.getJSONObject(i).optString("title", null)));
            }
            return songs;
        } catch (JSONException e) {
            throw new SongException("Not an Icecast status", e);
        }
    }
}
