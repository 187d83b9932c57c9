// Stand-in for the outside song-title library (com.a.a): fetches a status page under a server's root.
package com.a.a;

import com.a.b.SongException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

class StatusPage {

    static String fetch(URI root, String page) throws SongException {
        String url = root.toString().replaceAll("/+$", "") + "/" + page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // SHOUTcast answers its status pages only to browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new SongException(url + " answered " + connection.getResponseCode(), null);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1;) {
                    body.write(chunk, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new SongException("Can't read " + url, e);
        }
    }
}
