/*
 * Binds a list of flash-card topics into rows with alternating backgrounds, shown inside a dialog.
 * Tapping a row starts FlipCardActivity for that topic with the book's project id, name and
 * selection code, then dismisses the dialog. The topic list is kept by reference, so the row count
 * follows whatever the list holds when the list view asks.
 */
package com.zenrono.reader.gs.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.flashlib.activity.FlipCardActivity;
import com.zenrono.flashlib.data.FlashTopic;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.data.StoreBook;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class MultipleFlashViewAdapter extends BaseAdapter {
	private Context context;
	List<FlashTopic> flashTopics;
	private Dialog dialog;
	private StoreBook storeBook;
	/**
	 * Each inflated row is stored under its position, and a later bind of the same position
	 * replaces the earlier entry.
	 */
	private HashMap<Integer, View> hashViews;
	LoginLibUtils.UserSelection selection;

	public MultipleFlashViewAdapter(Context mContext,
			List<FlashTopic> flashTopics, Dialog dialog, StoreBook storeBook,
			LoginLibUtils.UserSelection selection) {
		this.context = mContext;
		this.flashTopics = flashTopics;
		this.dialog = dialog;
		this.storeBook = storeBook;
		this.selection = selection;
		hashViews = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return flashTopics.size();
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
		// A new row is inflated on every call, so each bind builds its own view and listener.
		View view = View.inflate(context, R.layout.topic_row_layout, null);

		View chapterRowLayout = view.findViewById(R.id.chapterRowLayout);
		// Odd positions take the odd drawable and even positions the even one, so rows 0, 1, 2
		// come out even, odd, even as stripes.
		if (position % 2 == 1) {
			chapterRowLayout
					.setBackgroundResource(com.gs.something.R.drawable.odd_chapter_row_background);
		} else {
			chapterRowLayout
					.setBackgroundResource(com.gs.something.R.drawable.even_chapter_row_background);
		}

		TextView subjectNameTxt = (TextView) view
				.findViewById(R.id.chapterNameTxt);
		subjectNameTxt.setText(flashTopics.get(position).getTopicName());

		// The position is copied into a final local so the click listener can read it after
		// getView returns.
		final int tempPostion = position;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent flashintent = new Intent(context, FlipCardActivity.class);
				flashintent.putExtra("try", "all");
				// Both ids are parsed from strings only when the row is tapped, so a non-numeric
				// id throws NumberFormatException inside the click, not while binding.
				flashintent
						.putExtra("projectId", Integer.parseInt(storeBook
								.getProjectID()));
				flashintent.putExtra("topicId",
						Integer.parseInt(flashTopics.get(tempPostion).getTopicId()));
				flashintent.putExtra("name",
						storeBook.getName());
				flashintent.putExtra("selection", selection.getCode());
				((Activity) context).startActivity(flashintent);
				// The dialog is dismissed after the activity is started, so the launch uses the
				// live context first.
				dialog.dismiss();
			}
		});

		hashViews.put(position, view);
		return view;
	}
}
