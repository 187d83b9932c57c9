/*
 * Turns a list of AboutUsItem objects into ListView rows, each showing the item's title, info text
 * and icon. getView inflates the row layout only when no recycled row is passed in, and keeps a
 * ViewHolder in the row's tag. It then fills the three views from the item at the given position.
 * The list is held by reference and shared with the caller.
 */
package com.obdelia.mipa.adapter;

import obdelia.com.mipa.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.mipa.constants.AboutUsConstants;
import com.obdelia.mipa.model.AboutUsItem;

import java.util.ArrayList;

public class AboutUsAdapter extends BaseAdapter implements AboutUsConstants {

	public static final String TAG = AboutUsAdapter.class.getSimpleName();

	private Context context;
	private ArrayList<AboutUsItem> items;

	public AboutUsAdapter(Context context, ArrayList<AboutUsItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so a new row is inflated and a fresh
		// holder is stored in its tag; the else branch reads that holder back when the row is
		// reused.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_about_us, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name = (TextView) convertView.findViewById(R.id.tv_name);
		holder.content = (TextView) convertView.findViewById(R.id.tv_content);
		holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
		
		// Unlike getItem, this reads the list without a null check, so it relies on getCount
		// having reported a non-empty list.
		AboutUsItem item = items.get(position);
		holder.name.setText(item.getTitle());
		holder.content.setText(item.getInfo());
		holder.icon.setImageResource(item.getIcon());

		return convertView;
	}

	private static class ViewHolder {
		public TextView name;
		public TextView content;
		public ImageView icon;
	}
}
