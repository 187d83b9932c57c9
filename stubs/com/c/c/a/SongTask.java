// Stand-in for the outside task library (com.c.c.a): runs a SongTaskListener's work off the main thread.
package com.c.c.a;

import android.os.AsyncTask;

public class SongTask extends AsyncTask<Void, Void, Void> {
    private final SongTaskListener listener;

    public SongTask(SongTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreExcute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        listener.onDoInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onPostExcute();
    }
}
