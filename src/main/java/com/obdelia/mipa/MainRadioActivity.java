/*
 * Main radio screen with a play/pause button and a volume slider for the music stream, while
 * PlayerService does the actual playback. On creation it sends an analytics screen view, sets the
 * volume to half, syncs the slider, and starts playback if the service is not already playing.
 * Playback starts and stops through service intents. The service reports its state back through
 * broadcasts, which StreamStatusReceiver turns into button icon changes through updatePlayerState
 * on the main-thread handler. The idle flag gates togglePlayback, so taps are ignored after a
 * start request until a broadcast sets it back to true.
 */
package com.obdelia.mipa;

import obdelia.com.mipa.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obdelia.mipa.constants.AboutUsConstants;
import com.obdelia.stream.IStreamConstants;
import com.obdelia.stream.PlayerService;
import com.common.utils.NetworkUtils;
import com.common.utils.StringUtils;
import com.gc.materialdesign.views.Slider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainRadioActivity extends BaseActivity implements AboutUsConstants, IStreamConstants {
    private Button playButton;
    /**
     * True when a tap may act. It is set to false while a start request is pending and back to
     * true by a play, stop or exception broadcast.
     */
    private boolean idle = true;
    private Slider volumeSlider;
    private AudioManager audioManager;
    private MainRadioActivity activity;
    private Intent shareIntent;
    /**
     * Created during activity construction on the main thread, so the Runnables that
     * updatePlayerState posts run there. Its pending posts are removed in onDestroy.
     */
    private Handler handler = new Handler();
    private StreamStatusReceiver receiver;

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar. The catch turns that
        // case into a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                this.getSupportActionBar().setHomeButtonEnabled(false);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } catch (NullPointerException e) {
            }
        }

        Tracker tracker = ((MyApplication) getApplication())
                .getTracker(MyApplication.TrackerName.APP_TRACKER);

        ((MyApplication) getApplication())
                .getTracker(MyApplication.TrackerName.APP_TRACKER);
        // The screen view is reported under "MainActivity" on the app tracker, which MyApplication
        // creates once and then caches.
        tracker.setScreenName("MainActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        activity = this;
        playButton = (Button) findViewById(R.id.btn_play);
        volumeSlider = (Slider) findViewById(R.id.seek_volumne);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Sets the device music volume to 50% of its maximum on every creation; for example, a
        // maximum of 15 gives 7. The slider is then set from the real level, not from 50.
        setVolumePercent(50);
        // Every slider change writes the stream volume immediately.
        volumeSlider.setOnValueChangedListener(new Slider.OnValueChangedListener() {

            @Override
            public void onValueChanged(int value) {
                setVolumePercent(value);
            }
        });

        // sync the audio level upon activity creation
        syncVolumeSlider();
        // Auto-starts only when the static PlayerService.isStartedPlay is false. A recreation
        // while the stream plays therefore does not toggle it off.
        if (!PlayerService.isStartedPlay) {
            togglePlayback();
        }
        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });


        // State "Stop" means the button will stop playback, so it shows the pause icon.
        if (PlayerService.isStartedPlay) {
            updatePlayerState("Stop", String.format("State: %1$s", "Play"), "");
        }
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_msg));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stream;
    }

    private void syncVolumeSlider() {
        // Float math keeps the ratio from rounding to 0. For example, 7 of 15 gives 46.
        int percent = (int) (100f * this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / this.audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSlider.setValue(percent);
    }

    /**
     * Does nothing when not idle or when no network is reported. Otherwise the choice between
     * start and stop comes from PlayerService.isStartedPlay, not from idle.
     */
    public void togglePlayback() {
        if (this.idle) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (!PlayerService.isStartedPlay) {
                    this.idle = false;
                    // The icon changes before the service confirms. A later broadcast may set it
                    // again.
                    this.playButton.setBackgroundResource(R.drawable.pause_icon);
                    startPlayback();
                } else {
                    this.idle = true;
                    this.playButton.setBackgroundResource(R.drawable.play_icon);
                    this.stopPlayback();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a network the service is stopped. With one, the broadcast receiver is registered
        // so state updates reach this screen.
        if (this.activity != null) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                Intent intentStop = new Intent(activity, PlayerService.class);
                activity.stopService(intentStop);
            } else {
                registerStreamReceiver();
            }
        }

    }

    /**
     * Registers only once, because the null check stops repeated onResume calls from adding a
     * second receiver. The five actions match the branches in StreamStatusReceiver.
     */
    public void registerStreamReceiver() {
        if (receiver == null) {
            receiver = new StreamStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.dobao.intent.exception");
            filter.addAction("com.dobao.intent.play");
            filter.addAction("com.dobao.intent.stop");
            filter.addAction("com.dobao.intent.buffering");
            filter.addAction("com.dobao.intent.update.song");
            activity.registerReceiver(receiver, filter);
        }

    }

    public void setVolumePercent(int v) {
        double maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps 0..100 onto 0..max and truncates. With a maximum of 15, the value 50 gives 7.5 and
        // so 7, and 100 gives 15. FLAG_REMOVE_SOUND_AND_VIBRATE drops any queued volume-change
        // sound or vibration.
        double volume = v / 100d * maxVolume;
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void startPlayback() {

        if (!StringUtils.isEmpty("MP3") && ("MP3".equalsIgnoreCase("MP3") || "MP3".equalsIgnoreCase("AAC"))) {
            // Passes the stream URL, root URL, stream type, source type and a default info line
            // built from the app name to PlayerService. The service's state comes back later as
            // broadcasts.
            Intent intentPlay = new Intent(activity, PlayerService.class);
            intentPlay.putExtra("KEY_URL_PLAY", getResources().getString(R.string.url_root_stream));
            intentPlay.putExtra("KEY_ROOT_STREAM", getResources().getString(R.string.url_root));
            // As written, the stream type sent is MP3 and the source is Icecast.
            if ("MP3".equalsIgnoreCase("MP3")) {
                intentPlay.putExtra("KEY_TYPE_STREAM", TYPE_STREAM_MP3);
            } else if ("MP3".equalsIgnoreCase("AAC")) {
                intentPlay.putExtra("KEY_TYPE_STREAM", TYPE_STREAM_AAC);
            }
            if ("Icecast".equalsIgnoreCase("Shoutcast")) {
                intentPlay.putExtra("KEY_SOURCE_STREAM", TYPE_SHOUT_CAST);
            } else if ("Icecast".equalsIgnoreCase("Icecast")) {
                intentPlay.putExtra("KEY_SOURCE_STREAM", TYPE_ICE_CAST);
            }
            intentPlay.putExtra("KEY_DEFAULT_INFO",
                    String.format(getString(R.string.format_info_default), getString(R.string.app_name)));
            activity.startService(intentPlay);
        } else {
            stopPlayback();
            playButton.setBackgroundResource(R.drawable.icon_play);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Only stops the service. The icon is updated by togglePlayback or by a later broadcast.
     */
    public void stopPlayback() {
        Intent intentStop = new Intent(activity, PlayerService.class);
        activity.stopService(intentStop);
    }

    /**
     * Posting to the handler runs the icon change on the main thread whatever thread calls this
     * method. "Stop" shows the pause icon, any other state shows the play icon, and title is only
     * logged.
     */
    public void updatePlayerState(final String state, final String info, final String title) {

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (state.equals("Stop")) {
                    playButton.setBackgroundResource(R.drawable.pause_icon);
                } else {
                    playButton.setBackgroundResource(R.drawable.play_icon);
                }
                Log.e("RadioPlayer", "Titre du song: " + title);
            }
        });
    }

    /**
     * Play and buffering broadcasts keep the pause icon. Stop and exception broadcasts show the
     * play icon, set idle, and stop the service explicitly. A song update keeps the pause icon.
     * Any exception thrown while handling, such as a null action or a null KEY_INFO on a song
     * update, is caught and printed.
     */
    private class StreamStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (action.equals("com.dobao.intent.play")) {
                        idle = true;
                        String currentStatus = intent.getStringExtra("KEY_INFO");
                        updatePlayerState("Stop", String.format("State: %1$s", currentStatus), "");
                    } else if (action.equals("com.dobao.intent.stop")) {
                        String currentStatus = intent.getStringExtra("KEY_INFO");
                        updatePlayerState("Play", String.format("State: %1$s", currentStatus), "");
                        idle = true;
                        Intent intentStop = new Intent(activity, PlayerService.class);
                        activity.stopService(intentStop);
                    } else if (action.equals("com.dobao.intent.exception")) {
                        String message = intent.getStringExtra("KEY_INFO");
                        updatePlayerState("Play", String.format("State: %1$s", message), "");
                        idle = true;
                        Intent intentStop = new Intent(activity, PlayerService.class);
                        activity.stopService(intentStop);
                    } else if (action.equals("com.dobao.intent.update.song")) {
                        String title = intent.getStringExtra("KEY_INFO");
                        // A title equal to the format_info_default resource string is treated as
                        // no title.
                        if (title.equals(getString(R.string.format_info_default))) {
                            updatePlayerState("Stop", String.format("State: %1$s", "Play"), "");
                        } else {
                            updatePlayerState("Stop", String.format("State: %1$s", "Play"), title);
                        }
                    } else if (action.equals("com.dobao.intent.buffering")) {
                        String currentStatus = intent.getStringExtra("KEY_INFO");
                        // Buffering does not change idle, so taps stay ignored until a play, stop
                        // or exception broadcast arrives.
                        updatePlayerState("Stop", String.format("Buffering: %1$s", currentStatus), "");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_quit:
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.dialog_title))
                        .content(getResources().getString(R.string.dialog_content))
                        .positiveText(getResources().getString(R.string.dialog_yes))
                        .negativeText(getResources().getString(R.string.dialog_no))
                        .positiveColorRes(R.color.ColorPrimary)
                        .negativeColorRes(R.color.green)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // After the activity finishes, System.exit(0) ends the process
                                // this activity runs in.
                                finish();
                                System.exit(0);
                            }

                        }).show();
                break;
        }
        // The superclass result is returned for every item, including after the quit dialog is
        // shown.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending posts stops icon updates from running after destroy. The receiver
        // registered in onResume is then unregistered and cleared.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

}
