// Stand-in for the native BASS audio library (com.un4seen.bass), the members this app calls. The sound
// device is not rebuilt: playing consumes the buffered data silently. The network streams are real: a
// stream connects to its URL and a background reader buffers its data.
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {
    public static final int BASS_STREAM_AUTOFREE = 0x40000;
    public static final int BASS_STREAM_BLOCK = 0x100000;
    public static final int BASS_STREAM_STATUS = 0x800000;
    public static final int BASS_ATTRIB_VOLUME = 2;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_CONNECTED = 4;
    public static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_PLAYLIST = 21;

    /** Bytes a second that playing consumes: 128 kbit/s, a common MP3 stream's rate. */
    static final int PLAY_RATE = 16000;
    /** Bytes a stream buffers ahead of playing. */
    static final int BUFFER_SIZE = 64 * 1024;

    /** A sync callback. */
    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<Integer, Stream>();
    private static final AtomicInteger handles = new AtomicInteger();

    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    /** Frees every stream. */
    public static boolean BASS_Free() {
        for (Integer handle : streams.keySet()) {
            BASS_StreamFree(handle);
        }
        return true;
    }

    public static boolean BASS_PluginFree(int handle) {
        return true;
    }

    /** Connects to the URL: 0 when it can't be opened, else the stream's handle. */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, Object proc, Object user) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return 0;
            }
            int handle = handles.incrementAndGet();
            Stream stream = new Stream(handle, connection, (flags & BASS_STREAM_AUTOFREE) != 0);
            stream.download();
            streams.put(handle, stream);
            return handle;
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            return 0;
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        Stream stream = streams.remove(handle);
        if (stream == null) {
            return false;
        }
        stream.close();
        return true;
    }

    /** Mode 5: the bytes buffered; 2: the buffer's size; 4: non-zero while still downloading; -1 for no stream. */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Stream stream = streams.get(handle);
        if (stream == null) {
            return -1;
        }
        switch (mode) {
            case BASS_FILEPOS_BUFFER:
                return stream.buffered();
            case BASS_FILEPOS_END:
                return BUFFER_SIZE;
            case BASS_FILEPOS_CONNECTED:
                return stream.downloading ? 1 : 0;
            default:
                return -1;
        }
    }

    /** Only the end sync is kept: it is called once the stream has ended and its buffer is drained. */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream stream = streams.get(handle);
        if (stream == null || type != BASS_SYNC_END) {
            return 0;
        }
        stream.endSyncs.add(new Object[] { proc, user });
        return stream.endSyncs.size();
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream stream = streams.get(handle);
        return stream != null && stream.play();
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Stream stream = streams.get(handle);
        if (stream == null || attrib != BASS_ATTRIB_VOLUME) {
            return false;
        }
        stream.volume = value;
        return true;
    }

    /** A network stream: one thread downloads into the buffer, another plays it out. */
    private static class Stream {
        final int handle;
        final HttpURLConnection connection;
        final boolean autoFree;
        final PipedInputStream buffer = new PipedInputStream(BUFFER_SIZE);
        final List<Object[]> endSyncs = new CopyOnWriteArrayList<Object[]>();
        volatile boolean downloading = true;
        volatile float volume = 1;
        private Thread player;

        Stream(int handle, HttpURLConnection connection, boolean autoFree) {
            this.handle = handle;
            this.connection = connection;
            this.autoFree = autoFree;
        }

        int buffered() {
            try {
                return buffer.available();
            } catch (IOException e) {
                return 0;
            }
        }

        void download() throws IOException {
            final InputStream source = connection.getInputStream();
            final PipedOutputStream sink = new PipedOutputStream(buffer);
            new Thread("BASS download " + handle) {
                @Override
                public void run() {
                    byte[] chunk = new byte[4096];
                    try {
                        for (int n; (n = source.read(chunk)) != -1;) {
                            sink.write(chunk, 0, n);
                        }
                    } catch (IOException e) {
                        // freed, or the connection broke: the stream ends with what was buffered
                    } finally {
                        downloading = false;
                        try {
                            sink.close();
                            source.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }.start();
        }

        synchronized boolean play() {
            if (player != null) {
                return true;
            }
            player = new Thread("BASS play " + handle) {
                @Override
                public void run() {
                    byte[] chunk = new byte[4096];
                    try {
                        // no sound device: the data is consumed silently, as fast as it would play
                        for (int n; (n = buffer.read(chunk)) != -1;) {
                            Thread.sleep(n * 1000L / PLAY_RATE);
                        }
                    } catch (IOException | InterruptedException e) {
                        return; // freed while playing
                    }
                    if (autoFree) {
                        streams.remove(handle);
                    }
                    for (int i = 0; i < endSyncs.size(); i++) {
                        ((SYNCPROC) endSyncs.get(i)[0]).SYNCPROC(i + 1, handle, 0, endSyncs.get(i)[1]);
                    }
                }
            };
            player.start();
            return true;
        }

        void close() {
            connection.disconnect();
            try {
                buffer.close();
            } catch (IOException e) {
            }
        }
    }
}
