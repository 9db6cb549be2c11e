/*
 * Shows a dialog sized at 700×800 design units that reports a book as downloaded and asks yes or
 * no; the subclass handles both answers through onYesClicked and onNoClicked. The base class calls
 * createView from setPopupWidthAndHeight, so bookName has to be stored first. No and cancel both
 * finish the host activity.
 */
package com.zenrono.loginlibrary.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrono.loginlibrary.R;

public abstract class DownloadPopup extends GeneralPopup{
	int popupWidth = 700;
	int popupHeight = 800;
	String bookName;





	public DownloadPopup(Context context,String bookName) {
		super(context);
		// Assigned before setPopupWidthAndHeight because that call runs createView, which reads
		// bookName for the title.
		this.bookName =bookName;
		setPopupWidthAndHeight(popupWidth, popupHeight);
		setOnDismissListener(new OnDismissListener() {



			public void onDismiss(DialogInterface dialog) {

			}
		});
	}


	@Override
	protected ViewGroup createView() {
		View view = View.inflate(context, R.layout.download_popup, null);
		TextView titleTxt = (TextView)view.findViewById(R.id.titleTxt);
		// fromHtml decodes markup and entities in the name, e.g. "Tom &amp; Jerry" becomes "Tom &
		// Jerry"; concatenation keeps only its plain text.
		titleTxt.setText("'"+Html.fromHtml(bookName)+"' has been downloaded.");
		setButtonView(view);
		setOnCancelListener(new OnCancelListener() {



			// Cancelling, e.g. with the back key, finishes the context, which must be an Activity.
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


			// The dialog is dismissed before the callback runs, and the host activity is finished
			// after it.
			public void onClick(View v) {
				dismiss();
				onNoClicked();
				
				((Activity) context).finish();
				
			}

			
		});
		yesBtn.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				dismiss();
				onYesClicked();
			}
		});
	}
	
	public abstract void onNoClicked();
	public abstract void onYesClicked();
}
