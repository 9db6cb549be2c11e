/*
 * Feeds a list of challengeable contacts into rows, with an "All Friends" header row first when
 * not in search mode. getCount and getView share one offset rule: with the header present, list
 * position n shows contacts.get(n - 1). Contact rows are recycled through a ViewHolder kept in the
 * view tag. The header is rebuilt on every call and tagged with a plain integer, so it is never
 * mistaken for a holder. Each row picks one of six image loaders and placeholders from the
 * contact's numeric user id, then shows a remote picture, a local URI or the placeholder; tapping
 * the row challenges that contact.
 */
package com.zenrono.android.starterkit.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrono.android.starterkit.R;
import com.zenrono.android.starterkit.util.ChallengeUtils;
import com.zenrono.android.starterkit.util.PickContactAdapterForImageLoading;
import com.zenrono.points.Contact;

import java.util.List;

public class ChallengeContactsAdapter extends BaseAdapter {

	List<Contact> contacts;
	private Context context;
	private boolean isSearch;
	/**
	 * Placeholder pictures are chosen by user id modulo 6. The constructor loop runs over this
	 * array's length, so it must stay equal to the six-slot loader array.
	 */
	public int[] initialDrawable = new int[] { R.drawable.dummy_profile_pic_1,
			R.drawable.dummy_profile_pic_2, R.drawable.dummy_profile_pic_3,
			R.drawable.dummy_profile_pic_4, R.drawable.dummy_profile_pic_5,
			R.drawable.dummy_profile_pic_6 };

	/**
	 * One loader per placeholder, each built with the placeholder at the same index.
	 */
	PickContactAdapterForImageLoading adapterForImageLoading[];
	private String searchText = "";

	public ChallengeContactsAdapter(Context context,
			List<Contact> challengeTOList, boolean isSearch) {
		this.contacts = challengeTOList;
		this.context = context;
		this.isSearch = isSearch;
		adapterForImageLoading = new PickContactAdapterForImageLoading[6];
		for (int i = 0; i < initialDrawable.length; i++) {
			adapterForImageLoading[i] = new PickContactAdapterForImageLoading(
					initialDrawable[i]);
		}
	}

	@Override
	public int getCount() {
		// An empty list yields zero rows, so the header never shows alone. Otherwise search mode
		// counts only contacts and normal mode adds one for the header, e.g. 4 contacts give 5
		// rows.
		return contacts.size() == 0 ? 0 : isSearch ? contacts.size()
				: contacts.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// This returns null for every position; the row's own click listener, not getItem, carries
		// the selected contact.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a fresh header from the same layout as the contact rows, restyled to show "All
	 * Friends" with a down arrow and no picture circle.
	 */
	private View getHeaderView() {
		View challengePickRowShowAll = View.inflate(context,
				R.layout.challenge_pick_row, null);
		ImageView rowRtArrowIcon = (ImageView) challengePickRowShowAll
				.findViewById(R.id.rowRtArrowIcon);
		rowRtArrowIcon.setImageResource(R.drawable.book_bottom_arrow);
		View challengerImageViewLayoutShowAll = (View) challengePickRowShowAll
				.findViewById(R.id.challengerImageViewLayout);
		View rowRtDummyCenterView = challengePickRowShowAll
				.findViewById(R.id.dummyNameView);
		rowRtDummyCenterView.setVisibility(View.VISIBLE);
		ImageView challengerImageViewShowAll = (ImageView) challengePickRowShowAll
				.findViewById(R.id.challengerImageView);
		TextView challengerNameTxtShowAll = (TextView) challengePickRowShowAll
				.findViewById(R.id.challengerNameTxt);
		challengerImageViewLayoutShowAll
				.setBackgroundResource(R.drawable.throw_card_color_circle_background);

		challengerNameTxtShowAll.setText("All Friends");

		challengerImageViewShowAll.setImageResource(R.drawable.dummy_profile_pic_1);
		// A no-op listener, so tapping the header does nothing.
		challengePickRowShowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Do Nothing
			}
		});
		// This tag is not a ViewHolder, so getView's instanceof check inflates a new row instead
		// of reusing the header as a contact row.
		challengePickRowShowAll.setTag(1212);
		challengerImageViewLayoutShowAll.setVisibility(View.GONE);
		return challengePickRowShowAll;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		// In normal mode position 0 is always the header.
		if ((i == 0) && !isSearch) {
			view = getHeaderView();
		} else {
			if (!isSearch) {
				// Shifts past the header, so position 3 maps to contacts.get(2).
				i--;
			}
			final Contact challengeTO = contacts.get(i);
			ViewHolder holder = null;
			// Only views carrying a ViewHolder are reused; a recycled header fails this check.
			if (view != null && view.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) view.getTag();
			} else {
				view = View.inflate(context, R.layout.challenge_pick_row, null);
				holder = new ViewHolder();
				view.setTag(holder);

				View challengerImageViewLayout = (View) view
						.findViewById(R.id.challengerImageViewLayout);
				ImageView challengerImageView = (ImageView) view
						.findViewById(R.id.challengerImageView);
				TextView challengerNameTxt = (TextView) view
						.findViewById(R.id.challengerNameTxt);
				TextView challengerEmailIdTxt = (TextView) view
						.findViewById(R.id.challengerEmailIdTxt);
				View rowRtArrowIcon = view
						.findViewById(R.id.rowRtArrowIcon);
				TextView challengeBtn = (TextView) view
						.findViewById(R.id.challengeBtn);

				holder.challengerImageView = challengerImageView;
				holder.challengerImageViewLayout = challengerImageViewLayout;
				holder.challengerNameTxt = challengerNameTxt;
				holder.challengerEmailIdTxt = challengerEmailIdTxt;
				holder.rowRtArrowIcon = rowRtArrowIcon;
				holder.challengeBtn = challengeBtn;
			}

			ImageView challengerImageView = holder.challengerImageView;
			View challengerImageViewLayout = holder.challengerImageViewLayout;
			TextView challengerNameTxt = holder.challengerNameTxt;
			TextView challengerEmailIdTxt = holder.challengerEmailIdTxt;
			// Every visible property is reset on each bind, because a recycled row may still show
			// the previous contact's state.
			challengerImageViewLayout
					.setBackgroundResource(R.drawable.throw_card_color_circle_background);
			challengerEmailIdTxt.setText(challengeTO.getEmail());
			challengerEmailIdTxt.setVisibility(View.VISIBLE);

			holder.rowRtArrowIcon.setVisibility(View.GONE);

			TextView challengeBtn = holder.challengeBtn;
			challengeBtn.setText("CHALLENGE");
			challengeBtn.setTextColor(context.getResources().getColor(
					R.color.thirdCardColor));
			challengeBtn
					.setBackgroundResource(R.drawable.throw_card_rectangle_background);
			challengeBtn.setVisibility(View.VISIBLE);

			challengerImageView.setImageResource(R.drawable.dummy_profile_pic_1);
			challengerNameTxt.setText(challengeTO.getName());
			// Sets the loader and placeholder slot. User id "14" gives 14 % 6 = 2, while a
			// non-numeric or null id throws inside the try and leaves slot 0.
			int index = 0;
			try {
				index = Integer.parseInt(challengeTO.getUserId()) % 6;
			} catch (RuntimeException e) {
			}
			// Drop any load still pending from the contact this row showed before.
			adapterForImageLoading[index].imageLoader.cancelDisplayTask(challengerImageView);
			// Picture sources in order of preference: a non-empty server path, then a non-empty
			// local URI, then the placeholder for the slot.
			if (challengeTO.getProfilePicPath() != null
					&& challengeTO.getProfilePicPath().length() > 0) {
				// Paths containing "facebook" are used as complete URLs; any other path is
				// appended to the app's server base address.
				if (challengeTO.getProfilePicPath().contains("facebook")) {
					adapterForImageLoading[index].imageLoader.displayImage(
							challengeTO.getProfilePicPath(), challengerImageView,
							adapterForImageLoading[index].options,
							adapterForImageLoading[index].animateFirstListener);
				} else {
					adapterForImageLoading[index].imageLoader.displayImage(
							"http://www.app-host.example/" + challengeTO.getProfilePicPath(),
							challengerImageView,
							adapterForImageLoading[index].options,
							adapterForImageLoading[index].animateFirstListener);
				}
			} else if (challengeTO.getProfilePicUri() != null
					&& challengeTO.getProfilePicUri().length() > 0) {
				challengerImageView.setImageURI(Uri.parse(challengeTO
						.getProfilePicUri()));
			} else {
				challengerImageView.setImageResource(initialDrawable[index]);
			}
			// Captures the already shifted list index, so the click handler reads the same contact
			// this row displays.
			int temp = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Contact tempChallenge = contacts.get(temp);
					ChallengeUtils.challengeFriend(context, tempChallenge);
				}
			});
		}
		return view;
	}

	/**
	 * Caches the row's child views so rebinding avoids repeated findViewById lookups.
	 */
	private class ViewHolder {
		public ImageView challengerImageView;
		public View challengerImageViewLayout;
		public TextView challengerNameTxt;
		public TextView challengerEmailIdTxt;
		public TextView challengeBtn;
		private View rowRtArrowIcon;

	}

}
