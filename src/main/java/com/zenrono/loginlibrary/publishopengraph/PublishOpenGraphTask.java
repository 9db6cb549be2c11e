package com.zenrono.loginlibrary.publishopengraph;

import android.content.Context;
import android.os.AsyncTask;

import com.zenrono.loginlibrary.common.LoginLibUtils;

/**
 * Runs LoginLibUtils.publishOpenGraph off the main thread, holding the given context until the
 * task finishes.
 */
public class PublishOpenGraphTask extends AsyncTask<Void, Integer, Void> {

	private Context context;

	public PublishOpenGraphTask(Context context) {
		this.context = context;
	}
	
	// doInBackground method is called after onPreExecute method. Its the main
	// method which does the work.
	@Override
	protected Void doInBackground(Void... params) {
		LoginLibUtils.publishOpenGraph(context);
		return null;
	}

}
