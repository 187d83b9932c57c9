/*
 * Drives the radio screen: a play/pause button that starts and stops PlayerService, a volume bar
 * tied to the music stream, and two text views for the player state and the current song. Commands
 * go to the service as intents, and its progress comes back as broadcasts to StreamReceiver, which
 * turns each one into an updateUi call. The ready flag links the two sides. Starting playback
 * clears it, and the next play, stop or exception broadcast sets it again, so taps made while a
 * start is pending are ignored. The receiver is registered in onResume only when online and is
 * unregistered in onDestroy.
 */
package com.obdelia.mipa.fragment;

import obdelia.com.mipa.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdelia.mipa.MainActivity;
import com.obdelia.mipa.MyApplication;
import com.obdelia.mipa.constants.AboutUsConstants;
import com.obdelia.stream.IStreamConstants;
import com.obdelia.stream.PlayerService;
import com.library.ui.fragment.BaseFragment;
import com.library.utils.NetworkUtils;
import com.library.utils.StringUtils;

public class StreamFragment extends BaseFragment implements IStreamConstants, AboutUsConstants {

    public final static String TAG = StreamFragment.class.getSimpleName();
    private MainActivity activity;
    /**
     * Created with the fragment. updateUi posts view changes through it, and onDestroy drops
     * whatever is still queued.
     */
    private Handler handler = new Handler();

    private TextView songText;
    private TextView stateText;
    private StreamReceiver receiver;
    private AudioManager audioManager;

    private SeekBar volumeBar;
    private Button playButton;

    /**
     * True when a toggle may act. Starting playback sets it false; stopping, and play, stop or
     * exception broadcasts, set it true again.
     */
    private boolean ready = true;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stream, container, false);
    }

    @Override
    public void findViews() {
        activity = (MainActivity) getActivity();
        songText = (TextView) rootView.findViewById(R.id.tv_song);
        stateText = (TextView) rootView.findViewById(R.id.tv_state);
        playButton = (Button) rootView.findViewById(R.id.btn_play);
        volumeBar = (SeekBar) rootView.findViewById(R.id.seek_volumne);

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVolume(progress);
                }
            }
        });
        // The bar starts at the current system music volume, so opening the screen does not change
        // the volume.
        syncVolumeBar();
        // Opening the screen starts playback unless PlayerService's flag shows it is already
        // playing.
        if (!PlayerService.isStartedPlay) {
            togglePlayback();
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });

        stateText.setText("");
        songText.setText("");
        // When playback is already running, the cleared texts are replaced by the playing state so
        // that the button shows the pause icon.
        if (PlayerService.isStartedPlay) {
            updateUi("Stop", String.format("State: %1$s", "Play"), "");
        }
    }

    private void syncVolumeBar() {
        // Converts the stream volume to a 0–100 percentage and truncates it: at 7 of a maximum of
        // 15, 7 * 100 / 15 = 46.67, which gives 46.
        int volume = (int) (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100.0F / audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(volume);
    }

    public void togglePlayback() {
        // While a start is pending, ready is false and taps do nothing.
        if (ready) {
            // When offline, neither start nor stop happens; the dialog is shown and ready stays
            // unchanged.
            if (!NetworkUtils.isOnline(activity)) {
                activity.showAlertDialog(1);
                return;
            }
            if (!PlayerService.isStartedPlay) {
                ready = false;
                playButton.setBackgroundResource(R.drawable.icon_pause);
                startPlayback();
            } else {
                ready = true;
                playButton.setBackgroundResource(R.drawable.icon_play);
                stopPlayback();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is only set in findViews, so until then nothing is checked or registered.
        if (activity != null) {
            if (!NetworkUtils.isOnline(activity)) {
                activity.showAlertDialog(1);
                // Going offline stops the service and skips registering the receiver, so no state
                // broadcasts reach this screen until a later resume finds the network.
                Intent intent = new Intent(activity, PlayerService.class);
                activity.stopService(intent);
            } else {
                registerStreamReceiver();
            }
        }
    }

    /**
     * Maps each player broadcast to a button label, a state line and a song line for updateUi.
     * Every action reads its text from the KEY_INFO extra.
     */
    private class StreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    // A null action or a null KEY_INFO throws inside these branches; the catch
                    // below prints the stack trace and the broadcast is dropped.
                    if (action.equals("com.dobao.intent.play")) {
                        ready = true;
                        String info = intent.getStringExtra("KEY_INFO");
                        updateUi("Stop", String.format("State: %1$s", info), "");
                    } else if (action.equals("com.dobao.intent.stop")) {
                        String info = intent.getStringExtra("KEY_INFO");
                        updateUi("Play", String.format("State: %1$s", info), "");
                        ready = true;
                        // Stop and exception also stop the service here, besides resetting the
                        // button to Play and re-enabling the toggle.
                        Intent stopIntent = new Intent(activity, PlayerService.class);
                        activity.stopService(stopIntent);
                    } else if (action.equals("com.dobao.intent.exception")) {
                        String info = intent.getStringExtra("KEY_INFO");
                        updateUi("Play", String.format("State: %1$s", info), "");
                        ready = true;
                        activity.showToast(R.string.title_channel_error);
                        Intent stopIntent = new Intent(activity, PlayerService.class);
                        activity.stopService(stopIntent);
                    } else if (action.equals("com.dobao.intent.update.song")) {
                        String info = intent.getStringExtra("KEY_INFO");
                        // The song line stays empty while the info equals the unformatted
                        // default-info string; any other text is shown as the song.
                        if (info.equals(getString(R.string.format_info_default))) {
                            updateUi("Stop", String.format("State: %1$s", "Play"), "");
                        } else {
                            updateUi("Stop", String.format("State: %1$s", "Play"), info);
                        }
                    } else if (action.equals("com.dobao.intent.buffering")) {
                        String info = intent.getStringExtra("KEY_INFO");
                        // Buffering keeps the Stop label and leaves ready untouched, so the toggle
                        // stays locked until a play, stop or exception broadcast arrives.
                        updateUi("Stop", String.format("Buffering: %1$s", info), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerStreamReceiver() {
        // The null check keeps each resume from registering a second receiver; onDestroy clears
        // the field after unregistering.
        if (receiver == null) {
            receiver = new StreamReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dobao.intent.exception");
            intentFilter.addAction("com.dobao.intent.play");
            intentFilter.addAction("com.dobao.intent.stop");
            intentFilter.addAction("com.dobao.intent.buffering");
            intentFilter.addAction("com.dobao.intent.update.song");
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    public void setVolume(int value) {
        // Maps the 0–100 bar position back to the stream's range and truncates it: 46 on a maximum
        // of 15 gives 6.9, which is set as 6, so a round trip through syncVolumeBar can lose a
        // step. The flag suppresses the system's sound and vibration on the change.
        double volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * (value / 100.0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void startPlayback() {
        // With the literals as written, this check passes, and the branches below put the MP3 type
        // and the Icecast source into the intent.
        if (StringUtils.isEmpty("MP3")
                || !(("MP3".equalsIgnoreCase("MP3") || "MP3"
                        .equalsIgnoreCase("AAC")))) {
            activity.showMessage("Please enter TYPE_SOURCE_STREAM from IMyRadiosConstants.java."
                    + "Please note that : TYPE_SOURCE_STREAM is only MP3 or AAC");
            stopPlayback();
            playButton.setBackgroundResource(R.drawable.icon_play);
            return;
        }
        Intent intent = new Intent(activity, PlayerService.class);
        // The stream and root addresses are read from MyApplication's static fields at the moment
        // of each start.
        intent.putExtra("KEY_URL_PLAY", MyApplication.streamUrl);
        intent.putExtra("KEY_ROOT_STREAM", MyApplication.rootUrl);
        if ("MP3".equalsIgnoreCase("MP3")) {
            intent.putExtra("KEY_TYPE_STREAM", TYPE_STREAM_MP3);
        } else if ("MP3".equalsIgnoreCase("AAC")) {
            intent.putExtra("KEY_TYPE_STREAM", TYPE_STREAM_AAC);
        }
        if ("Icecast".equalsIgnoreCase("Shoutcast")) {
            intent.putExtra("KEY_SOURCE_STREAM", TYPE_SHOUT_CAST);
        } else if ("Icecast".equalsIgnoreCase("Icecast")) {
            intent.putExtra("KEY_SOURCE_STREAM", TYPE_ICE_CAST);
        }
        // The default info is the format string filled with the app name.
        intent.putExtra("KEY_DEFAULT_INFO",
                String.format(getString(R.string.format_info_default), getString(R.string.app_name)));
        activity.startService(intent);
    }

    public void stopPlayback() {
        // The texts change at once, not through the handler, and the button icon is left to the
        // caller.
        songText.setText("");
        stateText.setText(String.format("State: %1$s", "Stop"));
        Intent intent = new Intent(activity, PlayerService.class);
        activity.stopService(intent);
    }

    public void updateUi(final String state, final String info, final String song) {
        // Posting sends every view update through one queue, which onDestroy can empty.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The state names the button's next action: "Stop" shows the pause icon, and
                // anything else shows the play icon.
                if (state.equals("Stop")) {
                    playButton.setBackgroundResource(R.drawable.icon_pause);
                } else {
                    playButton.setBackgroundResource(R.drawable.icon_play);
                }
                songText.setText(song);
                stateText.setText(info);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the queued updates keeps pending updateUi runnables from running after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            // The receiver was registered on activity, so it is unregistered there; clearing the
            // field allows a fresh registration later.
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
