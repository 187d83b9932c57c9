/*
 * Android service that plays an internet radio stream through the BASS audio library and reports
 * its state to the app by broadcasts. A start command carrying a play URL and a root URL opens an
 * AAC or MP3 stream and checks its buffer every 50 ms until enough is downloaded. It then starts
 * playback and listens for phone calls, muting while one rings or an outgoing call begins and
 * restoring volume when the line is idle. Alongside, it fetches the current song title from a
 * Shoutcast or Icecast server, broadcasts it, shows it in a notification and repeats every ten
 * seconds. Destroying the service stops the listeners, cancels the title task and pending
 * runnables and frees the audio device.
 */
package com.obdelia.stream;

import obdelia.com.mipa.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import b.a.a.a.StringHelper;

import com.a.a.IcecastParser;
import com.a.a.ShoutcastParser;
import com.a.b.SongException;
import com.a.b.SongInfo;
import com.a.b.SongParser;
import com.obdelia.mipa.SplashActivity;
import com.obdelia.mipa.e.AppUtils;
import com.c.c.a.SongTask;
import com.c.c.a.SongTaskListener;
import com.c.d.DebugLog;
import com.c.d.StringUtils;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_AAC;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class PlayerService extends Service implements IStreamConstants {
    public static final String TAG = PlayerService.class.getSimpleName();
    /**
     * Static so a second start command is refused while a stream is active; reset in stopStream
     * and when a start fails.
     */
    public static boolean isStartedPlay = false;
    /**
     * URL the decoder opens.
     */
    private String mPlayUrl;
    /**
     * URL handed to the title parser.
     */
    private String mRootStreamUrl;
    /**
     * BASS stream handle; 0 means no stream, which the volume and call handlers check before
     * acting.
     */
    private int mChannelHandle;
    /**
     * TYPE_SHOUT_CAST or TYPE_ICE_CAST; any other value skips the title lookup.
     */
    private int mSourceStream;
    /**
     * Shown while no title is known; each start intent overwrites it, with null if the extra is
     * absent.
     */
    private String mDefaultInfo = "Bienvenue dans la radio";
    /**
     * TYPE_STREAM_AAC or TYPE_STREAM_MP3; the default of -1 keeps a stream from being started.
     */
    private int mTypeStream;
    private NotificationManager mNotificationManager;
    /**
     * Last title shown; while it is empty the default info is shown instead.
     */
    public String mOldSong = "";
    /**
     * Latest non-empty title from the parser, written in the task's background step.
     */
    public String mDataSong = "";
    /**
     * Runs the buffering check and the title reload on the thread that builds the service.
     */
    private Handler mHandler = new Handler();
    /**
     * Kept, along with the two runnables below, so destroyService can cancel them.
     */
    private SongTask mDoBaoTask;
    private Runnable mUpdateRunanable;
    private Runnable mPlayRunnable;


    private OutgoingReceiver mOutgoingReceiver;

    /**
     * True while muted for a call; starts true and is cleared once a stream opens.
     */
    protected boolean isPauseStreaming = true;
    private PhoneStateListener mPhoneStateListener;
    protected boolean isAllowResuming;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Used to post and cancel the now-playing notification.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // The whole configuration is read on every start, so a second start while playing
                // still replaces these fields even though startStream refuses to open another
                // stream.
                mPlayUrl = intent.getStringExtra(KEY_URL_PLAY);
                mDefaultInfo = intent.getStringExtra(KEY_DEFAULT_INFO);
                mSourceStream = intent.getIntExtra(KEY_SOURCE_STREAM, -1);
                mRootStreamUrl = intent.getStringExtra(KEY_URL_ROOT_STREAM);
                mTypeStream = intent.getIntExtra(KEY_TYPE_STREAM, -1);
                DebugLog.log(TAG, "=============>mTypeStream=" + mTypeStream);
                DebugLog.log(TAG, "=============>mPlayUrl=" + mPlayUrl);
                DebugLog.log(TAG, "=============>mRootStreamUrl=" + mRootStreamUrl);
                DebugLog.log(TAG, "=============>mSourceStream=" + mSourceStream);
                // Without both URLs nothing is started.
                if (StringUtils.isEmpty(mPlayUrl) || StringUtils.isEmpty(mRootStreamUrl)) {
                    return super.onStartCommand(intent, flags, startId);
                }
                // Only a positive type reaches startStream; a missing extra gives -1.
                if (mTypeStream > 0) {
                    // The foreground notification keyed by the process id is separate from the
                    // now-playing one posted under NOTIFICATION_ID.
                    startForeground(android.os.Process.myPid(), new Notification());
                    startStream();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during start is reported to listeners as an error.
            final Intent intentStatus = new Intent(IStreamConstants.INTENT_EXCEPTION);
            intentStatus.putExtra(IStreamConstants.KEY_INFO, STATUS_ERROR);
            sendBroadcast(intentStatus);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Initializes device's audio.
     * This method should be called only once before your call other sound
     * related method.
     */
    public void onInitAudioDevice() {
        // Device -1 is the default output at 44100 Hz. On success, playlist URLs are followed and
        // BASS prebuffering is turned off, since mPlayRunnable waits for the buffer itself; a
        // failure is only logged and the start continues.
        if (!BASS.BASS_Init(-1, 44100, 0)) {
            new Exception(TAG + " Can't initialize device").printStackTrace();
        } else {
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);
        }
    }

    /**
     * Start Streaming
     */
    private void startStream() {
        if (!isStartedPlay) {
            try {
                // Set before any work, and cleared again if the start fails.
                isStartedPlay = true;
                onInitAudioDevice();
                // A handle left from an earlier start is released before the new one replaces it.
                if (mChannelHandle != 0) {
                    BASS.BASS_StreamFree(mChannelHandle);
                }
                // Percent is buffered bytes times 100 over the file length: 80 KB of 100 KB gives
                // 80, above 75, so playback starts; 40 KB gives 40, so "40%" is broadcast and the
                // check runs again 50 ms later.
                mPlayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        long percent = (BASS.BASS_StreamGetFilePosition(mChannelHandle, BASS.BASS_FILEPOS_BUFFER) * 100)
                                / BASS.BASS_StreamGetFilePosition(mChannelHandle, BASS.BASS_FILEPOS_END);
                        // A download that has ended lets playback start without reaching the percentage.
                        if (percent > MAX_PERCENT_BUFFERRING || BASS.BASS_StreamGetFilePosition(mChannelHandle, BASS.BASS_FILEPOS_CONNECTED) == 0) {
                            // The end sync reports a stop once the stream finishes.
                            BASS.BASS_ChannelSetSync(mChannelHandle, BASS.BASS_SYNC_END, 0, mEndSync, 0);
                            BASS.BASS_ChannelPlay(mChannelHandle, false);
                            final Intent intentStatus = new Intent(IStreamConstants.INTENT_PLAY);
                            intentStatus.putExtra(IStreamConstants.KEY_INFO, STATUS_PLAY);
                            sendBroadcast(intentStatus);
                            // Call listening begins only once playback has started.
                            registerIncomingCall();
                        } else {
                            final Intent intentStatus = new Intent(IStreamConstants.INTENT_BUFFERING);
                            intentStatus.putExtra(IStreamConstants.KEY_INFO, String.valueOf(percent) + "%");
                            sendBroadcast(intentStatus);
                            mHandler.postDelayed(this, 50);
                        }
                    }
                };
                // Both decoders use the same flags; AUTOFREE frees the stream when it stops.
                if (mTypeStream == TYPE_STREAM_AAC) {
                    mChannelHandle = BASS_AAC.BASS_AAC_StreamCreateURL(mPlayUrl, 0, BASS.BASS_STREAM_AUTOFREE
                            | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_BLOCK, null, 0);

                } else if (mTypeStream == TYPE_STREAM_MP3) {
                    mChannelHandle = BASS.BASS_StreamCreateURL(mPlayUrl, 0, BASS.BASS_STREAM_AUTOFREE
                            | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_BLOCK, null, 0);
                }
                DebugLog.log(TAG, "=============>mChannelHandle=" + mChannelHandle);
                // A zero handle means the URL could not be opened: listeners get a stop status on
                // the exception action, and the start flag is cleared so a later start can try
                // again.
                if (mChannelHandle == 0) {
                    final Intent intentStatus = new Intent(IStreamConstants.INTENT_EXCEPTION);
                    intentStatus.putExtra(IStreamConstants.KEY_INFO, STATUS_STOP);
                    sendBroadcast(intentStatus);
                    isStartedPlay = false;
                    return;
                } else {
                    isPauseStreaming = false;
                    // The first buffer check runs 50 ms after the stream opens.
                    mHandler.postDelayed(mPlayRunnable, 50);
                }
                // Title polling starts alongside buffering, not after playback begins.
                onLoadTitleSong();
                // Sets the Wi-Fi sleep policy to never, so Wi-Fi stays on while the screen is off.
                Settings.System.putInt(getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY,
                        Settings.Global.WIFI_SLEEP_POLICY_NEVER);
                registerOutgoingCall();
            } catch (Exception e) {
                e.printStackTrace();
                isStartedPlay = false;
            }
        } else {
            // A second start while playing is only logged.
            new Exception(TAG + " Streaming is playing").printStackTrace();
        }
    }

    /**
     * Mutes playback when the system announces a new outgoing call; the receiver is kept so
     * stopStream can unregister it.
     */
    public void registerOutgoingCall() {
        try {
            final IntentFilter theFilter = new IntentFilter();
            /** System Defined Broadcast */
            theFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            this.mOutgoingReceiver = new OutgoingReceiver();
            registerReceiver(this.mOutgoingReceiver, theFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutes the channel while the phone rings and restores full volume when the line is idle
     * again, only if it had been muted. A mute from OutgoingReceiver also ends here, since it sets
     * the same flag; the listener is kept so stopStream can detach it.
     */
    public void registerIncomingCall() {

        this.mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // telephony ringing
                    if (PlayerService.this.mChannelHandle != 0) {
                        PlayerService.this.isPauseStreaming = true;
                        PlayerService.this.setVolume(0);
                    }
                } else {
                    if (state == TelephonyManager.CALL_STATE_IDLE) {
                        // telephony idle

                        if (PlayerService.this.mChannelHandle != 0 && PlayerService.this.isPauseStreaming) {
                            PlayerService.this.isPauseStreaming = false;
                            PlayerService.this.setVolume(1);
                        }
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(this.mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop Stream
     */
    private void stopStream() {
        try {
            DebugLog.log(TAG, "===========>unregister outgoing call");
            if (this.mOutgoingReceiver != null) {
                unregisterReceiver(this.mOutgoingReceiver);
                this.mOutgoingReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null && this.mPhoneStateListener != null) {
                telephonyManager.listen(this.mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isStartedPlay = false;
            isPauseStreaming = false;
            mNotificationManager.cancel(NOTIFICATION_ID);
            final Intent intentStatus = new Intent(IStreamConstants.INTENT_STOP);
            intentStatus.putExtra(IStreamConstants.KEY_INFO, STATUS_STOP);
            sendBroadcast(intentStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops state and listeners, leaves the foreground, then cancels the title task and both
     * pending runnables so none of them runs after BASS is freed in the last step.
     */
    private void destroyService() {
        try {
            stopStream();
            stopForeground(true);
            if (mDoBaoTask != null) {
                mDoBaoTask.cancel(true);
                mDoBaoTask = null;
            }
            if (mUpdateRunanable != null) {
                mHandler.removeCallbacks(mUpdateRunanable);
                mUpdateRunanable = null;
            }
            if (mPlayRunnable != null) {
                mHandler.removeCallbacks(mPlayRunnable);
                mPlayRunnable = null;
            }
            onDestroyAudioDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        destroyService();
        super.onDestroy();
    }

    /**
     * Releases audio device
     */
    public void onDestroyAudioDevice() {
        // BASS_Free releases the device and the streams on it.
        BASS.BASS_Free();
        // Handle 0 frees every loaded plugin.
        BASS.BASS_PluginFree(0);

    }

    /**
     * Create Notification Play
     */
    public void createNotificationPlay(final String message) {
        // While the app is in front, the tap intent is empty; otherwise it opens the splash screen
        // with the current title and the notification action.
        final NotificationCompat.Builder builder = createNotificationCompatBuilder(R.drawable.ic_launcher,
                getString(R.string.app_playing), message);

        Intent intent;
        if (AppUtils.isAppForeground(this)) {
            intent = new Intent();
        } else {
            intent = new Intent(this, SplashActivity.class);
            intent.putExtra(KEY_DATA_SONG, mDataSong);
            intent.setAction(SERVICE_SHOW_NOTIFICATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent on every post,
        // replacing its extras with the newest title.
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        final Notification notification = builder.build();
        // Tapping removes the notification; each new post under NOTIFICATION_ID replaces the
        // previous one.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        this.mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Load Current song
     */
    public void onLoadTitleSong() {
        // The parser is picked from mSourceStream in the background step; the post step shows the
        // result and schedules the next load.
        mDoBaoTask = new SongTask(new SongTaskListener() {
            @Override
            public void onPreExcute() {
            }

            @Override
            public void onDoInBackground() {
                SongParser parser = null;
                // Any other source code leaves the parser null, so no title is fetched but the
                // reload is still scheduled.
                if (mSourceStream == TYPE_SHOUT_CAST) {
                    parser = new ShoutcastParser();
                } else if (mSourceStream == TYPE_ICE_CAST) {
                    parser = new IcecastParser();
                }
                if (parser != null) {
                    try {
                        final List<SongInfo> songList = parser.parse(new URI(mRootStreamUrl));
                        // The last non-empty title wins: titles "A", "", "B" leave "B". An empty
                        // list or a parse error keeps the previous value.
                        for (final SongInfo songInfo : songList) {
                            if (!StringUtils.isEmpty(songInfo.getTitle())) {
                                mDataSong = songInfo.getTitle();
                            }
                        }
                        DebugLog.log(TAG, "===========>Song Title=" + mDataSong);
                    } catch (SongException se) {
                        se.printStackTrace();
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPostExcute() {
                // A title is shown only while playing; if none has been shown yet the default info
                // appears, and otherwise nothing changes.
                if (mDataSong != null && !StringHelper.isBlank(mDataSong) && isStartedPlay) {
                    mOldSong = mDataSong;
                    updateSong(mDataSong);
                } else if (StringUtils.isEmpty(mOldSong)) {
                    updateSong(mDefaultInfo);
                }
                // Scheduling on every completion keeps the poll running until destroyService
                // removes it.
                sechudleUpdateSong();
            }
        });
        mDoBaoTask.execute();
    }

    /**
     * Tells the screens the song title, or the default info while there is none, and shows the
     * now-playing notification.
     */
    private void updateSong(final String info) {
        final Intent intentStatus = new Intent(IStreamConstants.INTENT_UPDATE_SONG);
        intentStatus.putExtra(IStreamConstants.KEY_INFO, info);
        sendBroadcast(intentStatus);
        createNotificationPlay(info);
    }

    /**
     * Schedule reloading the song title
     */
    public void sechudleUpdateSong() {
        // Each call replaces the stored runnable, so only the latest pending reload can be removed
        // on destroy.
        this.mUpdateRunanable = new Runnable() {
            @Override
            public void run() {
                onLoadTitleSong();
            }
        };
        // Reloads the title after ten seconds; each load schedules the next when it finishes.
        this.mHandler.postDelayed(this.mUpdateRunanable, 1000 * 10);
    }

    /**
     * Create Compact Builder to show notification
     *
     * @param icon small icon resource
     * @param title content title
     * @param message content text
     * @return the notification builder
     */
    public NotificationCompat.Builder createNotificationCompatBuilder(final int icon, final String title, final String message) {
        return new NotificationCompat.Builder(this)
                .setSmallIcon(icon).setContentTitle(title).setContentText(message);
    }

    /**
     * Set volume of the playing channel
     *
     * @param volume volume level
     */

    public void setVolume(float volume) {
        // 0 mutes and 1 is full volume; without a channel nothing happens.
        if (mChannelHandle != 0)
            BASS.BASS_ChannelSetAttribute(mChannelHandle, BASS.BASS_ATTRIB_VOLUME, volume);
    }

    /**
     * Called by BASS when the stream ends; it only broadcasts a stop and leaves flags and
     * listeners as they are.
     */
    private BASS.SYNCPROC mEndSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            final Intent intentStatus = new Intent(IStreamConstants.INTENT_STOP);
            intentStatus.putExtra(IStreamConstants.KEY_INFO, STATUS_STOP);
            sendBroadcast(intentStatus);
        }
    };

    /**
     * Sets the same pause flag as the ringing case, so the phone listener restores volume when the
     * line goes idle, provided it was registered by then.
     */
    public class OutgoingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            DebugLog.log(TAG, "==============>cancel streaming");
            try {
                if (PlayerService.this.mChannelHandle != 0) {
                    PlayerService.this.isPauseStreaming = true;
                    PlayerService.this.setVolume(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
