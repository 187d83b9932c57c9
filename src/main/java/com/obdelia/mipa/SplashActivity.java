/*
 * Full-screen splash that checks the network on every resume. Without a connection it shows alert
 * dialog 1 and lets back close the screen. Otherwise it waits two seconds and opens
 * MainRadioActivity with a slide transition. The launching flag stops a resume during the wait
 * from scheduling a second launch, and onDestroy drops any pending launch.
 */
package com.obdelia.mipa;

import obdelia.com.mipa.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdelia.mipa.constants.AboutUsConstants;
import com.obdelia.mipa.util.AppStateUtils;
import com.obdelia.stream.IStreamConstants;
import com.common.utils.ActivityUtils;
import com.common.utils.LogUtils;
import com.common.utils.NetworkUtils;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

public class SplashActivity extends DBFragmentActivity implements AboutUsConstants, IStreamConstants {

    public static final String TAG = SplashActivity.class.getSimpleName();
    private ProgressBarCircularIndeterminate progressBar;
    private boolean noNetwork;
    private boolean launching;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this window setup comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.progressBarCircularIndeterminate);
        // Marks the app active at launch; MainActivity clears this on quit.
        AppStateUtils.setAppActive(this, true);
        LogUtils.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Clearing launching means a later resume with a network does schedule the launch.
            noNetwork = true;
            launching = false;
            showAlertDialog(1);
        } else {
            // A resume during the two-second wait finds launching already true and posts nothing.
            if (!launching) {
                launching = true;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(SplashActivity.this, MainRadioActivity.class);
                        startActivity(intent);
                        ActivityUtils.applyTransition(SplashActivity.this, R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left, true, intent);
                    }
                }, 2000);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending launch if the activity is destroyed before the 2000 ms delay ends.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed during the normal wait. It closes the screen only after a resume found
        // no network.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (noNetwork) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
