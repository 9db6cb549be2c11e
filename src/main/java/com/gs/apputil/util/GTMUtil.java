/*
 * Asks TagManager for the container and waits at most two seconds for the callback. The callback
 * and the failure path both post GTMLoaded.
 */
package com.gs.apputil.util;

import android.app.Activity;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Loads the tag manager container into ContainerHolderSingleton and posts GTMLoaded when it is
 * there, or when it could not be loaded, so the screen waiting for it goes on with its defaults.
 */
public class GTMUtil {
	private static final String CONTAINER_ID = "GTM-ONBOARDING";
	private static final long TIMEOUT_SECONDS = 2;

	public static void openContainer(Activity activity) {
		try {
			TagManager.getInstance(activity).loadContainerPreferNonDefault(CONTAINER_ID, -1)
					.setResultCallback(new ResultCallback<ContainerHolder>() {
						@Override
						public void onResult(ContainerHolder holder) {
							// A failed or timed-out result still posts GTMLoaded but leaves the
							// singleton untouched, so readers keep whatever it held before.
							if (holder.getStatus().isSuccess()) {
								ContainerHolderSingleton.setContainerHolder(holder);
							}
							EventBus.getDefault().post(new GTMLoaded());
						}
					}, TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (RuntimeException e) {
			// A failure thrown while starting the load is logged and reported the same way, so a
			// waiting screen still gets its event.
			AppUtils.log("GTMUtil", "container not loaded: " + e);
			EventBus.getDefault().post(new GTMLoaded());
		}
	}
}
