/*
 * Shows the nuggets of one topic, one row per nugget, each displaying the nugget's type text.
 * getCount and getView both read the topic's nugget list on every call, so they stay in step with
 * that list's current size.
 */
package com.zenrono.htmllibrary.gs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.htmllibrary.R;
import com.zenrono.loginlibrary.gs.data.GSNugget;
import com.zenrono.loginlibrary.gs.data.GSTopic;

public class NuggetAdapter extends BaseAdapter {

	private Context context;
	private GSTopic gsTopic;

	public NuggetAdapter(Context mContext, GSTopic gsTopic) {
        context = mContext;
        this.gsTopic = gsTopic;
    }

	@Override
	public int getCount() {
		return gsTopic.getgsNugget().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View nuggetView = View.inflate(context, R.layout.gs_nugget_item, null);
		View iconLayout = nuggetView.findViewById(R.id.iconLayout);
		// Moves the icon layout to the top of its parent's drawing order so sibling views that
		// overlap it don't hide it.
		iconLayout.bringToFront();
		TextView nuggetType = (TextView)nuggetView.findViewById(R.id.nuggetType);
		// The position indexes straight into the same list whose size getCount reports.
		nuggetType.setText(((GSNugget)gsTopic.getgsNugget().get(position)).getType());
		return nuggetView;
	}

}
