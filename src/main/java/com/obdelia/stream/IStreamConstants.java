/*
 * Shared constants for the streaming player: integer codes that choose the decoder and the title
 * server, extra keys and broadcast actions that the player service and its screens exchange,
 * status words, display formats and the buffering threshold.
 */
package com.obdelia.stream;

public interface IStreamConstants {

    /**
     * Decoder codes read from the type extra; 1 picks the AAC stream creator and 2 the MP3 one.
     */
    static final int TYPE_STREAM_AAC = 1;

    static final int TYPE_STREAM_MP3 = 2;

    /**
     * Title server codes read from the source extra; they reuse the values 1 and 2 of the decoder
     * codes, so a value only has meaning together with the extra it came from.
     */
    static final int TYPE_ICE_CAST = 1;

    static final int TYPE_SHOUT_CAST = 2;

    static final int TYPE_NONE_CAST = 3;

    /**
     * Keys of intent extras; KEY_INFO carries the status word, percentage or title in every
     * broadcast the player sends.
     */
    static final String KEY_DEFAULT_INFO = "KEY_DEFAULT_INFO";

    static final String KEY_INFO = "KEY_INFO";

    static final String KEY_ARTIST = "KEY_ARTIST";

    static final String KEY_URL_ROOT_STREAM = "KEY_ROOT_STREAM";

    static final String KEY_DATA_SONG = "KEY_SONG";

    static final String KEY_URL_PLAY = "KEY_URL_PLAY";

    static final String KEY_SOURCE_STREAM = "KEY_SOURCE_STREAM";

    static final String KEY_TYPE_STREAM = "KEY_TYPE_STREAM";

    static final int NOTIFICATION_GCM_ID = 2;

    static final String SERVICE_SHOW_NOTIFICATION = "com.dobao.intent.notification";

    static final int NOTIFICATION_ID = 1000;

    /**
     * Broadcast actions the player sends to report a new title, playback start, stop, failure and
     * buffering progress.
     */
    static final String INTENT_UPDATE_SONG = "com.dobao.intent.update.song";

    static final String INTENT_PLAY = "com.dobao.intent.play";

    static final String INTENT_STOP = "com.dobao.intent.stop";

    static final String INTENT_EXCEPTION = "com.dobao.intent.exception";

    static final String INTENT_BUFFERING = "com.dobao.intent.buffering";

    static final String STATUS_PLAY = "Play";

    static final String STATUS_STOP = "Stop";

    static final String STATUS_ERROR = "Error";

    /**
     * Each format takes one string argument at position 1.
     */
    static final String FORMAT_INFO_BUFFERING = "Buffering: %1$s";

    static final String FORMAT_INFO_SONG = "Now Playing: %1$s";

    static final String FORMAT_INFO_ARTIST = "Artist: %1$s";

    static final String FORMAT_INFO_STATE = "State: %1$s";

    /**
     * Share of the download, in percent, that the buffer must exceed before playback starts.
     */
    static final long MAX_PERCENT_BUFFERRING = 75;
}
