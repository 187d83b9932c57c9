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

public class PlayerServiceMiserSav extends Service implements IStreamConstants {

	public static final String TAG = PlayerService.class.getSimpleName();

	public String mOldSong = "";
	public String mDataSong = "";
	private String mPlayUrl;
	private int mSourceStream;
	private String mRootStreamUrl;
	private Handler mHandler = new Handler();
	private int mChannelHandle;
	private int mTypeStream;
	private Runnable mUpdateRunanable;
	private PhoneStateListener mPhoneStateListener;
	private SongTask mDoBaoTask;
	private OutgoingReceiver mOutgoingReceiver;
	private Runnable mPlayRunnable;
	public static boolean isStartedPlay = false;
	protected boolean isPauseStreaming = true;

	private String mDefaultInfo = "Bienvenue dans la radio";
	private NotificationManager mNotificationManager;
	protected boolean isAllowResuming;

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent comes with a system restart of the service. In that case nothing is read
		// and no stream is started.
		if (intent != null) {
			try {
				//get url for playing streaming data
				mPlayUrl = intent.getStringExtra("KEY_URL_PLAY");
				//get default text to show when playing
				mDefaultInfo = intent.getStringExtra("KEY_DEFAULT_INFO");
				//get the source type used to read the song title
				mSourceStream = intent.getIntExtra("KEY_SOURCE_STREAM", -1);
				//get the original url to get song title
				mRootStreamUrl = intent.getStringExtra("KEY_ROOT_STREAM");
				//get the data type of streaming data
				mTypeStream = intent.getIntExtra("KEY_TYPE_STREAM", -1);
				DebugLog.log(TAG, "=============>mTypeStream=" + mTypeStream);
				DebugLog.log(TAG, "=============>mPlayUrl=" + mPlayUrl);
				DebugLog.log(TAG, "=============>mRootStreamUrl=" + mRootStreamUrl);
				DebugLog.log(TAG, "=============>mSourceStream=" + mSourceStream);
				// Both URLs must be non-empty and the type positive. The -1 default for a missing
				// extra therefore never starts playback.
				if (!StringUtils.isEmpty(mPlayUrl) && !StringUtils.isEmpty(mRootStreamUrl) && mTypeStream > 0) {
					// run the service in the foreground
					startForeground(android.os.Process.myPid(), new Notification());
					startStream();
				}
			} catch (Exception ex) {
				
				// Any failure while reading extras or starting is reported to listeners as an
				// exception broadcast with KEY_INFO "Error".
				ex.printStackTrace();
				Intent errorBroadcast = new Intent("com.dobao.intent.exception");
				errorBroadcast.putExtra("KEY_INFO", "Error");
				sendBroadcast(errorBroadcast);
			}
		}
		// The superclass decides the restart behaviour after the service is killed.
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * Initialize audiodevice of bass
	 */
	public void onInitAudioDevice() {
		if (!BASS.BASS_Init(-1, 44100, 0)) {
			new Exception(TAG + " Can't initialize device").printStackTrace();
		}
		else {
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);
			BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0); // minimize
			                            // automatic
			                            // pre-buffering,
			                            // so we can
			                            // do it (and
			                            // display it)
			                            // instead
		}
	}

	private void startStream() {

		// isStartedPlay is static, so it is shared by every instance. A second start is ignored
		// until stopStream clears the flag, or a failed start does.
		if (isStartedPlay) {
			new Exception(TAG + " Streaming is playing").printStackTrace();
			return;
		}
		try {
			// The flag is set before any setup. If stream creation fails below, it is cleared again.
			isStartedPlay = true;
			//init audio device
			onInitAudioDevice();
			//free streaming data before opening
			if (mChannelHandle != 0) {
				// A previously opened channel is released before a new handle is stored in
				// mChannelHandle.
				BASS.BASS_StreamFree(mChannelHandle);
			}
			//initialize default runnable
			mPlayRunnable = new Runnable() {

				@Override
				public void run() {

					// Both positions come from the open channel. The integer result truncates: 300
					// of 400 gives 75, which is not above 75, so buffering goes on.
					long progress = BASS.BASS_StreamGetFilePosition(
					        mChannelHandle, BASS.BASS_FILEPOS_BUFFER)
					        * 100
					        / BASS.BASS_StreamGetFilePosition(mChannelHandle,
					                BASS.BASS_FILEPOS_END); // percentage of
					                    // buffer filled
					if (progress > MAX_PERCENT_BUFFERRING
					        || BASS.BASS_StreamGetFilePosition(mChannelHandle,
					                BASS.BASS_FILEPOS_CONNECTED) == 0) { // over
						// 75% full
						// (or
						// end
						// of
						// download)
						// we
						// can
						// start
						// playing
						// set end-of-stream sync
						BASS.BASS_ChannelSetSync(mChannelHandle,
						        BASS.BASS_SYNC_END, 0, mEndSync, 0);
						// start playing
						BASS.BASS_ChannelPlay(mChannelHandle, false);
						// The listener for incoming calls is registered only once playback
						// actually begins, not while buffering.
						Intent playBroadcast = new Intent("com.dobao.intent.play");
						playBroadcast.putExtra("KEY_INFO", "Play");
						sendBroadcast(playBroadcast);
						// register the incoming call listener
						registerIncomingCall();

					}
					else {
						// Send buffering broadcast
						Intent bufferBroadcast = new Intent("com.dobao.intent.buffering");
						// The percentage is sent as text, for example "42%".
						bufferBroadcast.putExtra("KEY_INFO", "" + progress + "%");
						sendBroadcast(bufferBroadcast);
						// set the runnable in 50ms and continue buffering
						mHandler.postDelayed(this, 50);
					}
				}
			};
			//start streaming data by AAC or FILE
			if (mTypeStream == TYPE_STREAM_AAC) {
				// Only types 1 and 2 open a stream. Any other positive type leaves mChannelHandle
				// at its previous value.
				mChannelHandle = BASS_AAC.BASS_AAC_StreamCreateURL(mPlayUrl, 0,
				        BASS.BASS_STREAM_AUTOFREE | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_BLOCK,
				        null, 0);
			}
			else if (mTypeStream == TYPE_STREAM_MP3) {
				mChannelHandle = BASS.BASS_StreamCreateURL(mPlayUrl, 0,
				        BASS.BASS_STREAM_AUTOFREE | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_BLOCK,
				        null, 0);
			}
			DebugLog.log(TAG, "=============>mChannelHandle=" + mChannelHandle);
			// A handle of 0 means the stream could not be created. No buffering runnable, title
			// polling or call receiver is started in that case.
			if (mChannelHandle == 0) {
				Intent errorBroadcast = new Intent("com.dobao.intent.exception");
				errorBroadcast.putExtra("KEY_INFO", "Stop");
				sendBroadcast(errorBroadcast);
				isStartedPlay = false;
			}
			else {
				// The stream counts as running as soon as a handle exists, before audio has
				// started.
				isPauseStreaming = false;
				// check progress of buffer after wating 50ms
				mHandler.postDelayed(mPlayRunnable, 50);
				// get song title
				onLoadTitleSong();
				//keep wifi on while streaming
				Settings.System.putInt(getContentResolver(),
				        Settings.System.WIFI_SLEEP_POLICY,
				        Settings.System.WIFI_SLEEP_POLICY_NEVER);
				// register the outgoing call receiver
				registerOutgoingCall();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			isStartedPlay = false;
		}
	}

	public void registerOutgoingCall() {

		try {
			// register for outgoing call
			IntentFilter outgoingCallFilter = new IntentFilter(
			        Intent.ACTION_NEW_OUTGOING_CALL);
			mOutgoingReceiver = new OutgoingReceiver();
			registerReceiver(mOutgoingReceiver, outgoingCallFilter);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void registerIncomingCall() {
		// register for incoming call
		mPhoneStateListener = new PhoneStateListener() {

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {

				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// phone ringing
					if (mChannelHandle != 0) {
						// add state of streaming
						isPauseStreaming = true;
						// mute sound
						setVolume(0);
					}
				}
				else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// phone idle
					if (mChannelHandle != 0) {
						// Playback is unmuted only if something muted it. Without this check, an
						// idle event after a call that never rang would force the volume back to
						// full.
						if (isPauseStreaming) {
							// remove state of streaming
							isPauseStreaming = false;
							// set sound again
							setVolume(1);
						}
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (tm != null)
				tm.listen(mPhoneStateListener,
				        PhoneStateListener.LISTEN_CALL_STATE);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// end-of-stream sync
	private BASS.SYNCPROC mEndSync = new BASS.SYNCPROC() {

		@Override
		public void SYNCPROC(int handle, int channel, int data, Object user) {

			Intent stopBroadcast = new Intent("com.dobao.intent.stop");
			stopBroadcast.putExtra("KEY_INFO", "Stop");
			sendBroadcast(stopBroadcast);
		}
	};

	private void stopStream() {
		// stop incoming call and outgoing call
		try {
			DebugLog.log(TAG, "===========>"
			        + "unregister outgoing call");
			// The receiver is unregistered at most once, because the field is cleared right after.
			if (mOutgoingReceiver != null) {
				unregisterReceiver(mOutgoingReceiver);
				mOutgoingReceiver = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// unregister phone state listner
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (tm != null && mPhoneStateListener != null)
				tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// set state of STOP streaming
			isStartedPlay = false;
			isPauseStreaming = false;
			// clear notification
			
			mNotificationManager.cancel(NOTIFICATION_ID);
			Intent stopBroadcast = new Intent("com.dobao.intent.stop");
			stopBroadcast.putExtra("KEY_INFO", "Stop");
			sendBroadcast(stopBroadcast);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void releaseResources() {
		//stop streaming
		try {
			// Receivers and listeners are dropped and the stop broadcast is sent before the BASS
			// device is freed.
			stopStream();
			// stop back ground service
			stopForeground(true);
			// cancel load data
			if (mDoBaoTask != null) {
				mDoBaoTask.cancel(true);
				mDoBaoTask = null;
			}
			// remove loop event
			if (mUpdateRunanable != null) {
				mHandler.removeCallbacks(mUpdateRunanable);
				mUpdateRunanable = null;
			}
			// stop checking the buffer of the freed channel
			if (mPlayRunnable != null) {
				mHandler.removeCallbacks(mPlayRunnable);
				mPlayRunnable = null;
			}
			onDestroyAudioDevice();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * Cancel task and release streaming resource
	 */
	@Override
	public void onDestroy() {

		releaseResources();
		super.onDestroy();
	}

	public void onDestroyAudioDevice() {

		BASS.BASS_Free();
		BASS.BASS_PluginFree(0); // free all plugins
	}

	/*
	 * Create Notification
	 */
	public void createNotificationPlay(String text) {

		NotificationCompat.Builder mBuilder = createNotificationCompatBuilder(
		        R.drawable.ic_launcher, getString(R.string.app_playing),
		        text);

		Intent resultIntent = null;

		// When the check passes, an empty intent is used and no activity is opened.
		if (AppUtils.isAppForeground(this))
			resultIntent = new Intent();
		else {
			resultIntent = new Intent(this, SplashActivity.class);
			resultIntent.putExtra("KEY_SONG", mDataSong);
			resultIntent
			        .setAction("com.dobao.intent.notification");
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// set config for set up a stack for the new intent
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
		        resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		Notification notification = mBuilder.build();
		// remove it from the tray once tapped
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}

	/*
	 * Tell the screens the song title, or the default text while there is none, and show it
	 */
	private void updateSong(String text) {
		Intent songBroadcast = new Intent("com.dobao.intent.update.song");
		songBroadcast.putExtra("KEY_INFO", text);
		sendBroadcast(songBroadcast);
		createNotificationPlay(text);
	}

	public void onLoadTitleSong() {

		mDoBaoTask = new SongTask(new SongTaskListener() {

			@Override
			public void onPreExcute() {

			}

			@Override
			public void onDoInBackground() {

				SongParser parser = null;
				if (mSourceStream == TYPE_SHOUT_CAST) {
					parser = new ShoutcastParser();
				}
				else if (mSourceStream == TYPE_ICE_CAST) {
					parser = new IcecastParser();
				}
				if (parser != null) {
					try {
						// Every entry with a non-empty title overwrites mDataSong, so the last one
						// read wins.
						for (SongInfo songInfo : parser.parse(new URI(
						        mRootStreamUrl))) {
							if (!StringUtils.isEmpty(songInfo
							        .getTitle())) {
								mDataSong = songInfo.getTitle();
							}
						}
						DebugLog.log(
						        TAG,
						        "===========>" + "Song Title="
						                + mDataSong);
					}
					catch (SongException ex) {
						ex.printStackTrace();
					}
					catch (URISyntaxException ex) {
						ex.printStackTrace();
					}
				}
			}

			@Override
			public void onPostExcute() {

				// mOldSong is updated only while playing. A title that arrives after stop is not
				// kept.
				if (mDataSong != null
				        && !StringHelper.isBlank(mDataSong) && isStartedPlay) {
					mOldSong = mDataSong;
					updateSong(mDataSong);
				}
				else {
					if (StringUtils.isEmpty(mOldSong)) {
						updateSong(mDefaultInfo);
					}
				}
				// The next title load is scheduled only after this one finishes. Loads are
				// therefore spaced 10 s from each completion, not at a fixed rate.
				sechudleUpdateSong();
			}
		});
		mDoBaoTask.execute();

	}

	/*
	 * Handler process to request loading title every 10 seconds
	 */
	public void sechudleUpdateSong() {

		// Each schedule replaces mUpdateRunanable. releaseResources can then remove only the
		// latest pending load.
		mUpdateRunanable = new Runnable() {

			@Override
			public void run() {

				onLoadTitleSong();
			}
		};
		// 10 * 1000 ms, which is 10 seconds.
		mHandler.postDelayed(mUpdateRunanable, 10 * 1000);
	}

	/*
	 * Create Notification Compat Builder
	 */
	public NotificationCompat.Builder createNotificationCompatBuilder(
	        int idIconRes, String mainText, String subText) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
		        this).setSmallIcon(idIconRes).setContentTitle(mainText)
		        .setContentText(subText);
		return mBuilder;
	}

	/*
	 * Set track volume
	 */
	public void setVolume(float fVolume) {

		// Volume is set only when a channel is open. 0 mutes and 1 restores the volume.
		if (mChannelHandle != 0) { // mChannel holds the stream's handle
			BASS.BASS_ChannelSetAttribute(mChannelHandle,
			        BASS.BASS_ATTRIB_VOLUME, fVolume);
		}
	}

	/*
	 * Receiver used for register outgoing call
	 */
	public class OutgoingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Outgoing calls only mute. Sound comes back through the phone-state listener's idle
			// event, which exists only after playback has started.
			DebugLog
			        .log(
			                TAG,
			                "==============>"
			                        + "cancel streaming");
			try {
				if (mChannelHandle != 0) {
					// remove state of streaming
					isPauseStreaming = true;
					// mute sound
					setVolume(0);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
