/*
 * Lists previous daily tests, one recycled row per test showing day, date, name and score over a
 * cycling coloured background. Each row's icon is loaded by one shared image loader. Tapping a row
 * opens the result screen with that test passed as an intent extra.
 */
package com.zenrono.android.starterkit.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.activity.DailyTestResultActivity;
import com.zenrono.android.starterkit.util.PickContactAdapterForImageLoading;
import com.zenrono.htmllibrary.to.PrevTestTO;

import java.util.List;

public class DailyTestListAdapter extends BaseAdapter {

	private Context context;
	List<PrevTestTO> testList;
	/**
	 * Row backgrounds are cycled by position. The first entry is the "second" colour, so the order
	 * here is the display order.
	 */
	private int colors[] = new int[] {
			R.drawable.daily_test_subject_second_background,
			R.drawable.daily_test_subject_third_background,
			R.drawable.daily_test_subject_fourth_background,
			R.drawable.daily_test_subject_fifth_background,
			R.drawable.daily_test_subject_first_background,
			R.drawable.daily_test_subject_sixth_background };
	/**
	 * A single loader serves every row, built with a generic subject placeholder.
	 */
	PickContactAdapterForImageLoading adapterForImageLoading;

	public DailyTestListAdapter(Context context,
			List<PrevTestTO> testList) {
		this.context = context;
		this.testList = testList;
		adapterForImageLoading = new PickContactAdapterForImageLoading(
				R.drawable.subject_dummy_icon);
	}

	@Override
	public int getCount() {
		return testList.size();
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
	public View getView(int i, View view, ViewGroup parent) {
		final PrevTestTO prevTestTO = testList.get(i);
		final ViewHolder holder;
		// A non-null recycled view is assumed to come from this adapter and carry a ViewHolder in
		// its tag.
		if (view == null) {
			view = View.inflate(context, R.layout.daily_test_result_list_item,
					null);
			holder = new ViewHolder();

			holder.dayTxt = (TextView) view.findViewById(R.id.dayTxt);
			holder.dateTxt = (TextView) view.findViewById(R.id.dateTxt);
			holder.subjectImg = (ImageView) view.findViewById(R.id.subjectImg);
			holder.subjectNumberImg = (ImageView) view
					.findViewById(R.id.subjectNumberImg);
			holder.subjectRowLayout = view.findViewById(R.id.subjectRowLayout);
			holder.subjectNameTxt = (TextView) view
					.findViewById(R.id.subjectNameTxt);
			holder.rankScoreTxt = (TextView) view
					.findViewById(R.id.rankScoreTxt);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.dayTxt.setText(prevTestTO.getDay());
		holder.dateTxt.setText(prevTestTO.getDate());
		holder.subjectNameTxt.setText(prevTestTO.getName());
		holder.rankScoreTxt.setText("Score : " + prevTestTO.getScore());
		// The colour index wraps every six rows, e.g. position 7 uses 7 % 6 = 1, the third
		// background. The loaded icon is drawn over this background.
		holder.subjectImg.setBackgroundResource(colors[i % colors.length]);
		// The image URL is the server base address followed by the test's relative image path.
		adapterForImageLoading.imageLoader.displayImage(
				"http://app-host.example/" + prevTestTO.getImgUrl(),
				holder.subjectImg, adapterForImageLoading.options,
				adapterForImageLoading.animateFirstListener);

		// The listener is replaced on every bind, so a recycled row opens the test it currently
		// shows. prevTestTO is final so the listener can capture it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DailyTestResultActivity.class);
				// The test object travels as an intent extra, so its type must be one an Intent
				// can store.
				intent.putExtra("prevTestTO", prevTestTO);
				context.startActivity(intent);
			}
		});

		return view;
	}

	private class ViewHolder {
		public ImageView subjectImg;
		public ImageView subjectNumberImg;
		public TextView subjectNameTxt;
		public View subjectRowLayout;
		public TextView rankScoreTxt;
		public TextView dayTxt;
		public TextView dateTxt;
	}

}
