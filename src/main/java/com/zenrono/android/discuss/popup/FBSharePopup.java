/*
 * Shows a share prompt with three buttons. "No" only dismisses it. "Yes" dismisses it and hands
 * subject and text to LoginLibUtils.shareText. "Never ask again" dismisses it and stores
 * shareOnFb=false in the "discussStats" preferences. The static reader returns that flag with a
 * default of true, so callers can check it before deciding whether to show the popup.
 */
package com.zenrono.android.discuss.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.android.discussion.R;
import com.zenrono.loginlibrary.common.LoginLibUtils;
import com.zenrono.loginlibrary.popup.GeneralPopup;

public class FBSharePopup extends GeneralPopup {

	private int popupWidth = 700;
	private int popupHeight = 800;
	String subject;
	String text;

	public FBSharePopup(Context context, String subj, String text) {
		super(context);
		this.subject = subj;
		this.text = text;
		// setting the width and height of the popup
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

	}

	private void setButtonView(View v) {
		View noBtn = v.findViewById(R.id.noBtn);
		View yesBtn = v.findViewById(R.id.yesBtn);
		View neverAskAgain = v.findViewById(R.id.neverAskAgain);

		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				LoginLibUtils.shareText(context, subject, text);
			}
		});

		neverAskAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// This is the only shown writer of the flag, and it writes false. The reader's
				// default is true, so the prompt counts as enabled until this button is used.
				putUserRegisteredForNotification(context, false);
			}
		});

	}

	public static boolean isUserRegisteredForNotification(Context CONTEXT) {
		CONTEXT = CONTEXT.getApplicationContext();
		// This file is plain "discussStats", with no group suffix, so the setting applies across
		// groups and is separate from the per-group files that DiscussLimitExceedPopup uses.
		SharedPreferences settings = CONTEXT.getSharedPreferences("discussStats", Context.MODE_PRIVATE);
		boolean isDone = settings.getBoolean("shareOnFb", true);
		return isDone;
	}

	public static void putUserRegisteredForNotification(Context CONTEXT, boolean isRegistered) {
		CONTEXT = CONTEXT.getApplicationContext();
		SharedPreferences settings = CONTEXT.getSharedPreferences("discussStats", Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = settings.edit();
		spe.putBoolean("shareOnFb", isRegistered);
		spe.commit();
	}

	@Override
	protected ViewGroup createView() {
		View v = View.inflate(context, R.layout.share_on_facebook, null);
		setButtonView(v);
		return (ViewGroup) v;
	}

}
