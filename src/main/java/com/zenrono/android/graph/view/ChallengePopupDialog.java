/*
 * Yes/no popup that reports the user's choice to a ChallengePopupListener. Both buttons dismiss
 * the popup first and then notify the listener, while cancelling is routed through a cancel
 * listener set both here and in createView.
 */
package com.zenrono.android.graph.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.android.starterkit.R;
import com.zenrono.loginlibrary.popup.GeneralPopup;

public class ChallengePopupDialog extends GeneralPopup {

	int popupWidth = 700;
	int popupHeight = 800;
	private ChallengePopupListener listener;

	public ChallengePopupDialog(Context context,ChallengePopupListener listener) {

		super(context);
		this.listener=listener;
		setPopupWidthAndHeight(popupWidth, popupHeight);
		// Cancelling counts as a no. A dialog keeps only one cancel listener, so this one and the
		// one set in createView replace each other, and whichever is set last is the one that
		// runs.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				ChallengePopupDialog.this.listener.onNoClicked();
				
			}
		});

	}

	public interface ChallengePopupListener {
		public void onYesClicked();

		public void onNoClicked();
	}

	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.starter_ki_challenge_popup, null);
		setButtonView(view);
		// Needs the context to be an Activity. When this listener is the one in effect, cancelling
		// closes the whole screen instead of reporting no.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity) context).finish();
			}
		});
		return (ViewGroup) view;
	}

	
	

	private void setButtonView(View view) {
		View noBtn = view.findViewById(R.id.noBtn);
		View yesBtn = view.findViewById(R.id.yesBtn);
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing does not fire the cancel listener, so a button press reaches the
				// listener once.
				dismiss();
				listener.onNoClicked();
				
			}
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onYesClicked();
				
			}
		});
	}

}
