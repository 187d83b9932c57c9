// Stand-in for the outside fragment base of com.library.ui.fragment: only the members this app calls.
package com.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Keeps the view that the subclass inflates as rootView, then lets it find its views. */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = onInflateLayout(inflater, container, savedInstanceState);
        findViews();
        return rootView;
    }
}
