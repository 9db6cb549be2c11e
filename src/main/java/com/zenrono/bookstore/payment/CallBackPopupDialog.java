/*
 * Shows a borderless call-back popup: the constructor sizes the window from the screen, wraps the
 * inflated callback layout in a linear container and sets it as content. Tapping the call-back
 * area opens the dialer and tapping the decline area just closes. Either way the dialog is
 * dismissed, which fires the dismiss listener and so the subclass's onPopupDismiss.
 */
package com.zenrono.bookstore.payment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.zenrono.bookstore.R;

public abstract class CallBackPopupDialog extends Dialog {

	private int width, height;
	private float scaleX, scaleY;
	private Context context;

	public CallBackPopupDialog(Context context, String groupId) {
		super(context);

		this.context = context;

		width = context.getResources().getDisplayMetrics().widthPixels;
		height = context.getResources().getDisplayMetrics().heightPixels;
		// Sizes scale against an 800x1280 reference screen: on a 1080x1920 screen scaleX is 1.35
		// and scaleY is 1.5, so the window becomes 945 by 750 pixels and the content 945 wide.
		scaleX = (float) width / 800.0f;
		scaleY = (float) height / 1280.0f;

		getWindow().setLayout((int) (scaleX * 700), (int) (scaleY * 500));
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout relativeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (scaleX * 700), LinearLayout.LayoutParams.WRAP_CONTENT);

		ViewGroup group = createView();

		group.setBackgroundResource(R.drawable.payment_dialog_background);
		group.setLayoutParams(params);

		relativeLayout.addView(group);

		setContentView(relativeLayout);

		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onPopupDismiss();
			}
		});

	}

	private ViewGroup createView() {
		ViewGroup view = (ViewGroup) View.inflate(context, R.layout.callback_layout, null);

		View callBackTxt = view.findViewById(R.id.callBackTextLayout);
		callBackTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:+910000000000"));
				context.startActivity(intent);
				dismiss();
			}
		});

		View noThanksLayout = view.findViewById(R.id.noThanksLayout);
		noThanksLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	public abstract void onPopupDismiss();

}
