/*
 * Test fixture for the player tests, playing the radio station's server and the screens' receiver
 * at once. The constructor starts the server and registers the receiver, so it must run before any
 * service starts. await then pumps the main looper until a wanted broadcast is recorded, and close
 * stops the server so the next test's Station can take the port.
 */
package com.obdelia.stream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The station of strings.xml on this machine's port 8000: a stream that trickles in, then ends, and
 * the status pages of Icecast (status-json.xsl) and SHOUTcast (7.html) naming {@link #title}. It
 * also collects the player service's broadcasts, as the screens receive them.
 */
class Station extends BroadcastReceiver implements AutoCloseable {
    /**
     * Volatile because server threads read it on each request while the test thread may assign it.
     */
    volatile String title = "Artist - First Song";
    final List<Intent> broadcasts = new ArrayList<Intent>();
    private final HttpServer server;

    Station(Context context) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000), 0);
        // A cached pool lets status requests be answered while the /stream handler is still
        // sleeping between its writes.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/stream", exchange -> {
            // Length 0 makes the response chunked, with no declared size, as a live stream would
            // be.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[16 * 1024]);
                out.flush();
                // 16 KiB of zeros, a half-second pause, then 24 KiB: the player sees partial data
                // while buffering, and the stream ends when the handler returns.
                Thread.sleep(500);
                out.write(new byte[24 * 1024]);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag keeps the interruption visible to the pool thread
                // after the stream is cut short.
                Thread.currentThread().interrupt();
            }
        });
        server.createContext("/status-json.xsl",
                exchange -> send(exchange, "{\"icestats\":{\"source\":{\"listenurl\":\"/stream\",\"title\":\"" + title + "\"}}}"));
        server.createContext("/7.html",
                exchange -> send(exchange, "<html><body>1,1,3,100,1,128," + title + "</body></html>"));
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { IStreamConstants.INTENT_BUFFERING, IStreamConstants.INTENT_PLAY,
                IStreamConstants.INTENT_STOP, IStreamConstants.INTENT_EXCEPTION, IStreamConstants.INTENT_UPDATE_SONG }) {
            filter.addAction(action);
        }
        context.registerReceiver(this, filter);
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // The byte count, not the character count, is the content length, so non-ASCII titles are
        // sent whole.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        broadcasts.add(intent);
    }

    /** Runs the main looper until a broadcast of that action (and info, when given) has come. */
    Intent await(String action, String info) throws InterruptedException {
        // At most 400 rounds, each advancing the looper by 50 ms and sleeping 20 ms of real time,
        // about 8 s of waiting in all. The real sleep lets server and player threads make progress
        // between checks, and the first match in arrival order is returned.
        for (int i = 0; i < 400; i++) {
            for (Intent intent : broadcasts) {
                if (intent.getAction().equals(action)
                        && (info == null || info.equals(intent.getStringExtra(IStreamConstants.KEY_INFO)))) {
                    return intent;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // fail throws, so the null return is never reached.
        fail("no " + action + " " + info + " in " + broadcasts);
        return null;
    }

    /** The broadcasts' actions in the order they came. */
    List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server at once, freeing port 8000 for the next test.
        server.stop(0);
    }
}
