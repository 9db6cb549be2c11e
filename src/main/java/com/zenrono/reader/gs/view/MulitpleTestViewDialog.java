/*
 * Builds a dialog without a title bar, headed with the chapter's name, whose list is backed by
 * MultipleTestViewAdapter. The adapter receives the content, selection, the chapter, the book
 * list, the launching intent and this dialog itself, so row handling lives entirely in the
 * adapter. The dialog only builds the view and exposes the adapter.
 */
package com.zenrono.reader.gs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrono.android.coursestore.R;
import com.zenrono.loginlibrary.common.LoginLibUtils.UserSelection;
import com.zenrono.loginlibrary.data.StoreBook;
import com.zenrono.loginlibrary.gs.data.GSBookContent;
import com.zenrono.reader.gs.adapter.MultipleTestViewAdapter;

import java.util.ArrayList;

/**
 * Lets the user pick one lesson of a chapter that holds several (tests, flash cards or lessons);
 * each row is a MultipleTestViewAdapter row, which opens the lesson and dismisses this dialog.
 */
public class MulitpleTestViewDialog extends Dialog {

	private MultipleTestViewAdapter adapter;

	public MulitpleTestViewDialog(Context context, GSBookContent bookContent, ArrayList<StoreBook> storeBooks,
			StoreBook storeBook, UserSelection selection, Intent intent) {
		super(context);
		// Window features must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.multiple_test_dialog, null);
		TextView titleTxt = (TextView) view.findViewById(R.id.dialogTitleTxt);
		titleTxt.setText(storeBook.getName());
		ListView topicListView = (ListView) view.findViewById(R.id.topicListView);
		adapter = new MultipleTestViewAdapter(context, bookContent, selection, storeBook, storeBooks, intent, this);
		topicListView.setAdapter(adapter);
		setContentView(view);
		// The back key dismisses the dialog.
		setCancelable(true);
	}

	public MultipleTestViewAdapter getAdapter() {
		return adapter;
	}
}
