/*
 * Shows the About Us list by building one AboutUsItem per entry of the constant arrays, handing
 * them to AboutUsAdapter and reacting to taps. onCreateView resets the list and the loaded flag,
 * and onStart then fills the list once per view, so returning to a started fragment adds no
 * duplicate rows. A tap on the Email row sends an email, and any other row with a non-empty link
 * opens ShowUrlActivity.
 */
package com.obdelia.mipa.fragment;

import obdelia.com.mipa.R;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdelia.mipa.MainActivity;
import com.obdelia.mipa.ShowUrlActivity;
import com.obdelia.mipa.adapter.AboutUsAdapter;
import com.obdelia.mipa.constants.AboutUsConstants;
import com.obdelia.mipa.model.AboutUsItem;
import com.library.utils.ActivityUtils;
import com.library.utils.EmailUtils;
import com.library.utils.StringUtils;

import java.util.ArrayList;

public class AboutUsFragment extends Fragment implements AboutUsConstants {

	public static final String TAG = AboutUsFragment.class.getSimpleName();

	private MainActivity activity;
	private ListView listView;
	private View rootView;
	
	/**
	 * Guards populateList so that it runs once per created view; onCreateView sets it back to
	 * false.
	 */
	private boolean loaded;
	private ArrayList<AboutUsItem> items = new ArrayList<AboutUsItem>();
	private AboutUsAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
		// A new view has a new list, which is filled again.
		loaded = false;
		items.clear();
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(!loaded) {
			loaded = true;
			populateList();
		}
		
	}

	private void populateList() {
		activity = (MainActivity) getActivity();
		listView = (ListView) rootView.findViewById(R.id.list_abouts);
		// The count comes from infos, but urls, titles and icons are indexed with the same i, so
		// any shorter array among them would throw ArrayIndexOutOfBoundsException.
		int length = infos.length;
		for(int i = 0; i < length ; i++) {
			String url = urls[i];
			String title = activity.getString(titles[i]);
			String info = activity.getString(infos[i]);
			
			AboutUsItem item = new AboutUsItem(icons[i], url, title, info);
			items.add(item);
		}
		adapter = new AboutUsAdapter(activity, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AboutUsItem item = items.get(position);
				String url = item.getUrl();
				// Rows with an empty link do nothing when tapped.
				if (!StringUtils.isEmpty(url)) {
				    if(url.equals("Email")) {
				        String contactUs = "YOUR_EMAIL_CONTACT";
				        String contactSubject = "";
		                String contactBody = "";
				        EmailUtils.sendEmail(activity, contactUs, contactSubject, contactBody);
	                    return;
	                }	
					Intent intent = new Intent(activity, ShowUrlActivity.class);
					// ShowUrlActivity receives the link and the row title under these two keys,
					// and the screen slides in from the right.
					intent.putExtra("url", item.getUrl());
					intent.putExtra("header", item.getTitle());
					ActivityUtils.startActivity(activity, R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (items != null) {
			items.clear();
			items = null;
		}
	}
}
