/*
 * Base click listener whose two-argument onClick plays the system key-click sound at full volume,
 * but only when the sound setting read through CommonUtils is on.
 */
package com.zenrono.reader.customs;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import com.zenrono.commonlibrary.utils.CommonUtils;

public abstract class ApplicationOnClickListener implements View.OnClickListener {

	public void onClick(View v, Context context) {
		if (CommonUtils.getSound(context)) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			float vol = 1.0f;
			am.playSoundEffect(AudioManager.FX_KEY_CLICK, vol);
		}
	}
}
