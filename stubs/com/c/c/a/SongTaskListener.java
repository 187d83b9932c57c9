// Stand-in for the outside task library (com.c.c.a): the work a SongTask runs.
package com.c.c.a;

public interface SongTaskListener {

    void onPreExcute();

    void onDoInBackground();

    void onPostExcute();
}
