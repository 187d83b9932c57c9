package com.obdelia.mipa;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens with an action bar: the content view is the subclass's layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();
}
