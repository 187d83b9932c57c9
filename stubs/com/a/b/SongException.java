// Stand-in for the outside song-title library (com.a.b): the status could not be read.
package com.a.b;

public class SongException extends Exception {

    public SongException(String message, Throwable cause) {
        super(message, cause);
    }
}
