/*
 * Builds a share dialog sized at 700×800 design units through GeneralPopup, from a layout holding
 * three share views that each get a click listener. The view is created inside
 * setPopupWidthAndHeight during construction, so the content is in place as soon as the
 * constructor returns.
 */
package com.zenrono.loginlibrary.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.zenrono.loginlibrary.R;

public class ShareOnFBWAGmailPopup extends GeneralPopup{
	int popupWidth = 700;
	int popupHeight = 800;
	String bookName;






	public ShareOnFBWAGmailPopup(Context context, final String subject, final String text) {
		super(context);
		// Field initializers have run by this point, so popupWidth and popupHeight hold 700 and
		// 800; on a 1080×1920 screen the window becomes 945×1200 px.
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new OnDismissListener() {



			public void onDismiss(DialogInterface dialog) {

			}
		});
	}


	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.share_gmail_app_layout, null);
		View shareOnFb = view.findViewById(R.id.shareOnFb);
		shareOnFb.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {

			}
		});
		View shareOnWA = view.findViewById(R.id.shareOnWA);
		shareOnWA.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {

			}
		});
		View shareOnGmail = view.findViewById(R.id.shareOnGmail);
		shareOnGmail.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {

			}

		});
		return (ViewGroup) view; 
	}
}
